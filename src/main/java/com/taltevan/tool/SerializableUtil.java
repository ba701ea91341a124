/*
 * Converts objects to and from a one-line text form, Java serialization bytes encoded as Base64,
 * so they can be stored as strings. obj2Str fails with NotSerializableException for an object that
 * cannot be serialized.
 */
package com.taltevan.tool;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Turns a Serializable object into a Base64 string of its Java serialization, and back.
 */
public class SerializableUtil {

	public static String obj2Str(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.close();
		// NO_WRAP keeps the result on one line; str2Obj decodes with DEFAULT, which also accepts
		// line breaks.
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Returns null for a null string. A string that does not hold a readable object throws
	 * IOException (StreamCorruptedException when it is no serialization at all).
	 */
	public static Object str2Obj(String str) throws StreamCorruptedException,
			IOException {
		if (str == null)
			return null;
		byte[] bytes;
		try {
			bytes = Base64.decode(str, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Bad Base64 is reported as StreamCorruptedException, so callers only have to handle
			// I/O exceptions.
			throw new StreamCorruptedException(e.getMessage());
		}
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			// A class missing from this app is also turned into IOException, with the original as
			// its cause.
			throw new IOException(e);
		} finally {
			ois.close();
		}
	}
}
