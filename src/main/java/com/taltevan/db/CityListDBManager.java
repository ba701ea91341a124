/*
 * Opens the city database read-only for province, city and district lookups. openDatabase must run
 * before getDatabase returns anything, and closeDatabase ends its use. The packaged file is copied
 * only when no copy exists yet.
 */
package com.taltevan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taltevan.hnds007.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The province, city and district database that ships as res/raw/city.db. The first open copies
 * it into the app's database directory; later opens use that copy.
 */
public class CityListDBManager {

	private static final String DB_NAME = "city.db";

	private Context context;
	private SQLiteDatabase database;

	public CityListDBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		// Only a missing file triggers a copy. An existing copy is kept even when the packaged one
		// differs.
		if (!dbFile.exists()) {
			try {
				copyDatabase(dbFile);
			} catch (IOException e) {
				// A half-written copy is removed so the next open copies again.
				e.printStackTrace();
				dbFile.delete();
			}
		}
		// Read-only, because the city data is only looked up.
		database = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	private void copyDatabase(File dbFile) throws IOException {
		// On a fresh install the database directory may not exist yet.
		dbFile.getParentFile().mkdirs();
		InputStream is = context.getResources().openRawResource(R.raw.city);
		OutputStream os = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = is.read(buffer)) > 0)
				os.write(buffer, 0, count);
		} finally {
			// Both streams are closed even when the copy fails midway.
			os.close();
			is.close();
		}
	}

	public SQLiteDatabase getDatabase() {
		// Null until openDatabase has run.
		return database;
	}

	public void closeDatabase() {
		if (database != null)
			database.close();
	}
}
