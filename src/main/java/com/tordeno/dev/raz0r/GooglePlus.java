/*
 * Checks through the PackageManager whether the Google Play services package is installed and
 * enabled, and keeps the answer in the static ServiceState for other code to read.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The state of Google Play services on this device, as its availability code: 0 when the
 * package is installed and enabled, 1 when it is missing and 3 when it is disabled.
 */
public class GooglePlus
{
	private static final int SUCCESS=0;
	private static final int SERVICE_MISSING=1;
	private static final int SERVICE_DISABLED=3;
	private static final String GMS_PACKAGE="com.google.android.gms";

	/**
	 * Starts as missing, so it reads 1 until UpdateServiceState has run.
	 */
	public static int ServiceState=SERVICE_MISSING;

	public static void UpdateServiceState(Activity activity)
	{
		try
		{
			ApplicationInfo info=activity.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0);
			ServiceState=info.enabled ? SUCCESS : SERVICE_DISABLED;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			ServiceState=SERVICE_MISSING;
		}
	}
}
