package com.landarel.dan_tax.cache;

import android.content.Context;

import com.landarel.dan_tax.data.FileHandler;

import java.io.IOException;

/**
 * Reads the private files that HttpHelper.download writes.
 */
public class InternalStorageHelper {
	/** The file's text, or null when it was never saved. */
	public static String readCacheFile(Context context, String name) {
		try {
			return FileHandler.readStream(context.openFileInput(name));
		} catch (IOException e) {
			return null;
		}
	}
}
