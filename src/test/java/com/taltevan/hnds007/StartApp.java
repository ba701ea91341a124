/*
 * Runs as a JUnit test only to start the app and print what the home screen shows; it asserts
 * nothing.
 */
package com.taltevan.hnds007;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.ui.MainActivity;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The README's start command: launches the app from its launcher activity under Robolectric
 * against the Web API stand-in (seeded from -Dseed, default stubs/webapi/seed.json), follows it to
 * the home screen and prints what that screen shows.
 */
public class StartApp extends AppTestBase {

	@Override
	protected String seed() throws Exception {
		// A relative path resolves against the working directory the test runs in.
		return Files.readString(Path.of(System.getProperty("seed", "stubs/webapi/seed.json")));
	}

	@Test
	public void run() {
		// Prints hnds007.server as it is set; this class does not set it.
		System.out.println("Web API stand-in at " + System.getProperty("hnds007.server"));
		MainActivity main = home();
		ViewPager hot = main.findViewById(R.id.adv_pager);
		ListView list = main.findViewById(R.id.listview);
		// Both lists load asynchronously, so the counts are read only after both adapters exist.
		waitFor(() -> hot.getAdapter() != null && list.getAdapter() != null);
		System.out.println("MainActivity: " + hot.getAdapter().getCount() + " hot pages");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("  " + ((NewsEntity) list.getAdapter().getItem(i)).getInfoIndex().getTitle());
	}
}
