/*
 * Copies an HTTP resource to a file in two ways. fetchToFile does it on the calling thread and
 * throws on failure. downloadFileFromURL runs the copy on a new thread and records the outcome in
 * the volatile state field for callers to poll. Each instance runs one background download at a
 * time, and DONE or FAILED stays until the next request replaces it.
 */
package com.tordeno.dev.raz0r;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file at a time on a worker thread. getState reports STATE_IDLE before the first
 * download, STATE_BUSY while one runs, then STATE_DONE or STATE_FAILED.
 */
public class URLDownloader {
	public static final int STATE_IDLE = 0;
	public static final int STATE_BUSY = 1;
	public static final int STATE_DONE = 2;
	public static final int STATE_FAILED = 3;

	private volatile int state = STATE_IDLE;

	public int getState() { return state; }
	public boolean isBusy() { return state == STATE_BUSY; }

	/**
	 * Saves the file under saveDir with the URL's file name. A download asked while one runs is
	 * refused and the running one carries on.
	 */
	public synchronized void downloadFileFromURL(final String fileURL, final String saveDir)
	{
		// The check and the switch to BUSY both happen under the instance lock, so two concurrent
		// callers cannot both start a download. The worker sets its result without the lock and
		// relies on the field being volatile.
		if (isBusy()) {
			RazorNativeActivity.Debug("URLDownloader busy, refused %s", fileURL);
			return;
		}
		state = STATE_BUSY;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(fileURL);
					// The saved name is the last segment of the URL path, which excludes the
					// query, so "/img/a.png?x=1" is saved as a.png in saveDir.
					fetchToFile(url, new File(saveDir, new File(url.getPath()).getName()));
					state = STATE_DONE;
				} catch (Exception e) {
					RazorNativeActivity.Debug("URLDownloader failed %s: %s", fileURL, e.toString());
					state = STATE_FAILED;
				}
			}
		}).start();
	}

	/**
	 * Fetches url into target, making its folder; any status other than 200 throws.
	 */
	static void fetchToFile(URL url, File target) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + con.getResponseCode());
			}
			File folder = target.getParentFile();
			if (folder != null) folder.mkdirs();
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int bytes_read;
				while ((bytes_read = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytes_read);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			con.disconnect();
		}
	}
}
