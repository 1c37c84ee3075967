/*
 * Downloads one image per request on its own thread into cachePath. It then records the key's
 * source URL, file path and the caller's extra data in the preferences file that RZUrlImageCache
 * owns, and only after those writes reports to the engine through RequestImageResult. getImagePath
 * and getUserData read the same entries back on the calling thread.
 */
package com.tordeno.dev.raz0r;

import android.content.Context;

import java.io.File;
import java.net.URL;

/**
 * Fetches an image for the engine on a worker thread and stores it at cachePath. The result goes
 * to the engine's object (theImageCacheObject) through the native RequestImageResult, with the
 * stored path, or false and null when the fetch failed.
 */
public class RZCachedUrlImage {
	/**
	 * Puts the extra data next to the url: and file: entries RZUrlImageCache keeps, so a key "a"
	 * stores its data under "data:a".
	 */
	private static final String DATA_PREFIX = "data:";

	public static final native void RequestImageResult(long theImageCacheObject, boolean success, String imagePath);

	public static void requestImage(final long theImageCacheObject, final Context context, final String sourceUrl,
			final String cachePath, final String theKey, final String extraData)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure here, such as a malformed URL or a status other than 200, skips
					// all preference writes and goes straight to the false result.
					URLDownloader.fetchToFile(new URL(sourceUrl), new File(cachePath));
					RZUrlImageCache.remember(context, theKey, sourceUrl, cachePath);
					RZUrlImageCache.getPrefs(context).edit().putString(DATA_PREFIX + theKey, extraData).commit();
					RequestImageResult(theImageCacheObject, true, cachePath);
				} catch (Exception e) {
					RazorNativeActivity.Debug("RZCachedUrlImage: fetching %s failed: %s", sourceUrl, e.toString());
					RequestImageResult(theImageCacheObject, false, null);
				}
			}
		}).start();
	}

	/**
	 * Null for a key that was never stored, here and in getUserData.
	 */
	public static String getImagePath(Context context, String theKey)
	{
		return RZUrlImageCache.lookupFilename(context, theKey);
	}

	public static String getUserData(Context context, String theKey)
	{
		return RZUrlImageCache.getPrefs(context).getString(DATA_PREFIX + theKey, null);
	}
}
