/*
 * Keeps two private SharedPreferences files: "config" holds named settings, and "cache" holds page
 * text together with a "<name>#time" entry that records when it was saved. The Hour and Day
 * getters differ only in the maximum age they accept when reading. clearCacheData empties that
 * cache file, deletes the picture files and shows a toast. canNetworkUseful reports whether an
 * active network is connected.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * Stored settings, the page cache and the network check. Where nothing is stored or cached the
 * getters return the literal "", which callers compare with == "".
 */
public class Common {
	/**
	 * One hour in milliseconds (3,600,000); the Day lifetime is 24 of these.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	public static String GetConfig(Context context, String name) {
		String value = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(name, "");
		return value.length() == 0 ? "" : value;
	}

	/**
	 * The value comes before the name, the reverse of GetConfig's order.
	 */
	public static void SaveConfig(Context context, String value, String name) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(name, value).apply();
	}

	public static String getCacheData_Hour(Context context, String name) {
		return getCacheData(context, name, HOUR);
	}

	public static String getCacheData_Day(Context context, String name) {
		return getCacheData(context, name, 24 * HOUR);
	}

	/**
	 * Saving stores no lifetime; the Hour or Day lifetime is applied only when the entry is read.
	 */
	public static void saveCacheData_Hour(Context context, String name, String data) {
		saveCacheData(context, name, data);
	}

	public static void saveCacheData_Day(Context context, String name, String data) {
		saveCacheData(context, name, data);
	}

	/**
	 * Both lifetimes read one store, so saving "" under a name clears it for either.
	 */
	private static String getCacheData(Context context, String name, long maxAge) {
		SharedPreferences cache = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		// A name that was never saved reads a time of 0, so its age is the whole clock value and
		// it counts as expired. Example: saved at t and read with the hour lifetime at t+59 min,
		// the age is 3,540,000 ms, below 3,600,000, so the data is returned; at t+60 min it is "".
		if (System.currentTimeMillis() - cache.getLong(name + "#time", 0) >= maxAge) {
			return "";
		}
		String data = cache.getString(name, "");
		return data.length() == 0 ? "" : data;
	}

	private static void saveCacheData(Context context, String name, String data) {
		context.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().putString(name, data)
				.putLong(name + "#time", System.currentTimeMillis()).apply();
	}

	/**
	 * Empties the page cache and the pictures that ImageDownloader keeps under "/MTBrowser/Cache".
	 */
	public static void clearCacheData(Context context) {
		// clear() drops the data and the "#time" entries together.
		context.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().clear().apply();
		// listFiles() returns null when the folder does not exist, which the check below covers.
		File[] files = new File(Environment.getExternalStorageDirectory() + "/MTBrowser/Cache").listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		MsgBox.sysmsg(context, "缓存已清除");
	}

	public static boolean canNetworkUseful(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo() is null when there is no active network, so this returns false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
