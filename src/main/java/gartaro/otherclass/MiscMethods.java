/*
 * Helpers shared by the app's screens and tests: stream-to-text reading, hashing, connectivity and
 * device-id lookups, picture download and saving, relative-time text, presigned-URL expiry checks,
 * and string lists kept in SharedPreferences. The methods are static and independent; the two list
 * methods share only the preferences file named below and a key layout, so saveArray and loadArray
 * must be called with the same name to see each other's data.
 */
package gartaro.otherclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import opensource.classes.ImageLoader;

public class MiscMethods {

	/**
	 * Both list methods open this preferences file, so any list saved under a name lives beside
	 * every other saved list in it.
	 */
	private static final String ARRAYS_PREFS_NAME = "SIYAACARRAYS";

	/**
	 * Reads the whole stream as UTF-8 text and closes it. A null stream throws, which the
	 * parsers' catch turns into a null result.
	 */
	public static String InputStreamToString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 only at end of stream, so the loop keeps copying until the source is
			// exhausted, however many 4096-byte chunks that takes.
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding happens once over all gathered bytes, so a multi-byte UTF-8 character split
			// across two chunks still decodes whole.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	public static String getDeviceId(Context c) {
		// Returns the ANDROID_ID secure setting; TestSupport.newPerson writes this setting so
		// tests see a fixed value.
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 32 lower-case hex digits of the MD5 of the text's UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			// BigInteger(1, hash) reads the digest as positive, and %032x pads with leading zeros,
			// so a hash starting with a zero byte still yields exactly 32 characters.
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null with no active network; StartTest sets it to null to
		// reach the offline dialog.
		return info != null && info.isConnected();
	}

	/**
	 * Downloads and decodes the picture at the URL; null when that fails for any reason,
	 * including a null URL.
	 */
	public static Bitmap get_bitmap_from_url(String url, Context c) {
		return ImageLoader.getBitmap(url);
	}

	/**
	 * Writes the bitmap as a JPEG named name into the app's files folder (not the SD card,
	 * whatever the name says); callers read it back as getFilesDir() + "/" + name. A null
	 * bitmap writes nothing.
	 */
	public static void save_bitmap_to_sd(Bitmap bitmap, String name, Context c) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(c.getFilesDir(), name));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String converSecondToText(int seconds) {
		// Each band divides by its unit and drops the remainder: 3700 seconds fails the minute
		// band and gives 3700 / 3600 = 1, so "1 hours ago"; negative input falls into the first
		// band unchanged.
		if (seconds < 60) {
			return seconds + " seconds ago";
		} else if (seconds < 60 * 60) {
			return (seconds / 60) + " minutes ago";
		} else if (seconds < 24 * 60 * 60) {
			return (seconds / (60 * 60)) + " hours ago";
		}
		return (seconds / (24 * 60 * 60)) + " days ago";
	}

	/**
	 * True once a presigned S3 URL is past its X-Amz-Date plus X-Amz-Expires seconds; false for
	 * any other string.
	 */
	public static boolean isExpired(String url) {
		try {
			Uri uri = Uri.parse(url);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A missing X-Amz-Date hands null to parse, which throws, so URLs without the
			// parameter land in the catch and count as not expired.
			long signed = format.parse(uri.getQueryParameter("X-Amz-Date")).getTime();
			// Expiry is the signing time plus X-Amz-Expires seconds: a URL signed at midnight UTC
			// with X-Amz-Expires=3600 is expired from 01:00:00 UTC on.
			return System.currentTimeMillis() >= signed + Long.parseLong(uri.getQueryParameter("X-Amz-Expires")) * 1000;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Loads the list saved under name; a name never saved gives an empty list.
	 */
	public static ArrayList<String> loadArray(String name, Context c) {
		SharedPreferences prefs = c.getSharedPreferences(ARRAYS_PREFS_NAME, 0);
		// Keys follow the layout saveArray writes, name + "_size" then name + "_0", name + "_1"
		// and so on; a missing element key yields a null entry.
		int size = prefs.getInt(name + "_size", 0);
		ArrayList<String> list = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			list.add(prefs.getString(name + "_" + i, null));
		}
		return list;
	}

	public static void saveArray(ArrayList<String> list, String name, Context c) {
		SharedPreferences.Editor editor = c.getSharedPreferences(ARRAYS_PREFS_NAME, 0).edit();
		// Saving a shorter list leaves old element keys past the new size in the file, but
		// loadArray never reads beyond the stored size.
		editor.putInt(name + "_size", list.size());
		for (int i = 0; i < list.size(); i++) {
			editor.putString(name + "_" + i, list.get(i));
		}
		// commit writes synchronously, so a loadArray right after sees the new list.
		editor.commit();
	}
}
