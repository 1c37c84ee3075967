/*
 * Reads the OS release, the default locale's language, and the device maker and model from Android
 * on every call; nothing is cached, so a locale change shows on the next call.
 */
package com.tordeno.dev.raz0r;

import android.os.Build;

import java.util.Locale;

/**
 * The parts of the engine's user agent, read from the device.
 */
public class RZHttpUserAgent {
	/**
	 * For example "Android 15".
	 */
	public static String getOS()
	{
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getLanguageCode()
	{
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The maker and the model, for example "Google Pixel 7".
	 */
	public static String getHardwareId()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
