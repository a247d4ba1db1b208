/*
 * Stores and reads app settings in one private SharedPreferences file named "CalendarPref",
 * through a single shared instance that holds no state of its own. Callers pass a Context on every
 * call. Each setter writes one key and calls commit, which writes synchronously on the calling
 * thread before returning. Each getter reads the same key with a fixed default: "" for strings,
 * false for the guide flag, 20 for font size and 0x111111 for colour. A setter and its getter must
 * use the same key constant, or the getter only ever sees the default.
 */
package com.landarel.dan_tax.data;

import android.content.Context;
import android.content.SharedPreferences;

public class DataHelper {
	/**
	 * All seven keys live in the same preferences file, so each value must stay distinct or two
	 * settings would overwrite each other.
	 */
	public static final String CALENDAR_KEY = "CalendarData";
	public static final String GUIDE_KEY = "guide_update";
	public static final String FAVOR_KEY = "FavorData";
	public static final String FONTSIZE_KEY = "font_size";
	public static final String BACKCOLOR_KEY = "back_color";
	public static final String VERSIONDATA_KEY = "version_data";
	public static final String CLIENTVERSION_KEY = "client_version";
	
	/**
	 * The instance is built by Holder's static initializer the first time Holder is touched, so it
	 * is created once and lazily; the JVM's class-initialization rules make this thread-safe
	 * without locking.
	 */
	public static DataHelper getInstance() {
		return Holder._INST;
	}

	/**
	 * Private so that Holder's instance is the only one.
	 */
	private DataHelper() {
	}
	
	public void setCanlendarData(Context ctx, String dataArr){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CALENDAR_KEY, dataArr);
		// commit blocks until the write finishes, so calling any setter on the UI thread waits on
		// storage.
		editor.commit();
	}
	
	public String getCanlendarData(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		// Returns "" when nothing has been saved yet, so callers must accept an empty string
		// rather than null.
		String dataArr = settings.getString(CALENDAR_KEY, "");
		return dataArr;
	}
	
	public void setGuideUpdate(Context ctx, boolean update){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(GUIDE_KEY, update);
		editor.commit();
	}
	
	public boolean getGuideUpdate(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		// Defaults to false, in which case GuideHomeViewActivity skips downloading the guide
		// files.
		boolean update = settings.getBoolean(GUIDE_KEY, false);
		return update;
	}
	
	public void setFavorData(Context ctx, String dataArr){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(FAVOR_KEY, dataArr);
		editor.commit();
	}
	
	public String getFavorData(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		String dataArr = settings.getString(FAVOR_KEY, "");
		return dataArr;
	}
	
	public void setFontSizeData(Context ctx, int fontSize){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(FONTSIZE_KEY, fontSize);
		editor.commit();
	}
	
	public int getFontSizeData(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		// Returns 20 when no size has been stored.
		int size = settings.getInt(FONTSIZE_KEY, 20);
		return size;
	}
	
	public void setBackgroundColor(Context ctx, int color){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(BACKCOLOR_KEY, color);
		editor.commit();
	}
	
	public int getBackgroundColor(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		// Returns 0x111111 when no colour has been stored.
		int color = settings.getInt(BACKCOLOR_KEY, 0x111111);
		return color;
	}
	
	public void setVersionData(Context ctx, String dataArr){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(VERSIONDATA_KEY, dataArr);
		editor.commit();
	}
	
	public String getVersionData(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		String dataArr = settings.getString(VERSIONDATA_KEY, "");
		return dataArr;
	}
	
	public void setClientVersion(Context ctx, String version){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CLIENTVERSION_KEY, version);
		editor.commit();
	}
	
	public String getClientVersion(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("CalendarPref", Context.MODE_PRIVATE);
		String version = settings.getString(CLIENTVERSION_KEY, "");
		return version;
	}
	
	/**
	 * Its only job is to delay creating the instance until getInstance first runs.
	 */
	public static final class Holder {
		public static final DataHelper _INST = new DataHelper();
	}
}
