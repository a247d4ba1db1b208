/*
 * Stores and reads text as files in the app's private storage, each named type, underscore, id.
 * getUrlCache returns the file's lines joined together, or null when type or id is null or the
 * file cannot be read. setUrlCache overwrites the file and only logs failures.
 */
package com.landarel.dan_tax.cache;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class HtmlTextSimpleCache {
	private static final String TAG = HtmlTextSimpleCache.class.getName();

	public static String getUrlCache(Context context, String type, String id) {
		String ret = null;
		if (type != null && id != null) {

			StringBuilder sb = new StringBuilder();
			String filename = type + "_" + id;
			try {
				FileInputStream fis = context.openFileInput(filename);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fis));
				String line = "";
				// readLine drops line terminators, so the returned text contains no newline
				// characters.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				fis.close();
				Log.d("File", "File contents: " + sb);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return ret;
			} catch (IOException e) {
				e.printStackTrace();
				return ret;
			}
			ret = sb.toString();
		}
		return ret;
	}

	public static void setUrlCache(Context context, String content,
			String type, String id) {
		String filename = type + "_" + id;
		FileOutputStream outputStream;
		try {
			outputStream = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			// Written with the platform default charset, which is also the one the reader decodes
			// with.
			outputStream.write(content.getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
