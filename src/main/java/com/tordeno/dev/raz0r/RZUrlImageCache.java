/*
 * Keeps two SharedPreferences strings per key in one private file: the source URL under "url:"
 * plus the key, and the cached file path under "file:" plus the key. resizeAndStoreImage writes a
 * PNG and records it through remember. RZCachedUrlImage records downloads the same way and adds
 * its own "data:" entries to this file. removeEntryForKey deletes the file before it drops both
 * entries.
 */
package com.tordeno.dev.raz0r;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The engine's cache of images fetched from URLs. For each key it remembers the source URL and
 * the cached file, in SharedPreferences so that the cache outlives the process.
 */
public class RZUrlImageCache {
	private static final String PREFS = "RZUrlImageCache";
	private static final String URL_PREFIX = "url:";
	private static final String FILE_PREFIX = "file:";

	static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static void remember(Context context, String theKey, String imageUrl, String fileName)
	{
		// Both keys go in one edit, and commit writes synchronously, so the entry is stored before
		// a caller reports success.
		getPrefs(context).edit().putString(URL_PREFIX + theKey, imageUrl).putString(FILE_PREFIX + theKey, fileName).commit();
	}

	/**
	 * Decodes the bytes, crops them to a centred square when makeSquare is set, scales them to
	 * targetWidth x targetHeight and writes them as a PNG to cacheFolder/cacheFileName. False when
	 * the bytes do not decode or the file cannot be written.
	 */
	public static boolean resizeAndStoreImage(Context context, byte[] bytes, int targetWidth, int targetHeight, boolean makeSquare,
			String theKey, String imageUrl, String cacheFolder, String cacheFileName)
	{
		Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (image == null) {
			RazorNativeActivity.Debug("RZUrlImageCache: image for %s does not decode", theKey);
			return false;
		}
		// Centre crop: for a 300x200 image the side is 200 and the crop starts at x 50, y 0, which
		// keeps the middle 200x200.
		if (makeSquare && image.getWidth() != image.getHeight()) {
			int side = Math.min(image.getWidth(), image.getHeight());
			image = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
		}
		// Scaling always runs and does not keep the aspect ratio, so a non-square source without
		// makeSquare is stretched to the target size.
		image = Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true);
		File file = new File(cacheFolder, cacheFileName);
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			RazorNativeActivity.Debug("RZUrlImageCache: writing %s failed: %s", file, e.toString());
			return false;
		}
		// The absolute path is stored, so lookupFilename returns a path that works without knowing
		// cacheFolder.
		remember(context, theKey, imageUrl, file.getAbsolutePath());
		return true;
	}

	/**
	 * Null for an unknown key, here and in lookupFilename.
	 */
	public static String lookupUrl(Context context, String theKey)
	{
		return getPrefs(context).getString(URL_PREFIX + theKey, null);
	}

	public static String lookupFilename(Context context, String theKey)
	{
		return getPrefs(context).getString(FILE_PREFIX + theKey, null);
	}

	/**
	 * Forgets the key and deletes its cached file.
	 */
	public static void removeEntryForKey(Context context, String theKey)
	{
		String fileName = lookupFilename(context, theKey);
		if (fileName != null) {
			// The result of delete is ignored; the entries are removed even when the file was
			// already gone.
			new File(fileName).delete();
		}
		getPrefs(context).edit().remove(URL_PREFIX + theKey).remove(FILE_PREFIX + theKey).commit();
	}
}
