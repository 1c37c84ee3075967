/*
 * Launch activity that turns on two advert networks during creation and supplies the
 * loading-screen layout and boot background colour.
 */
package com.tordeno.dev.slots2;

import android.os.Bundle;

import com.tordeno.dev.raz0r.RazorNativeActivity;

public class Slots2 extends RazorNativeActivity
{
    private final String ChartBoostAppId = "YOUR_CHARTBOOST_APP_ID";
    private final String ChartBoostSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Android requires super.onCreate in an activity's onCreate, and here it runs before the
		// advert setup.
		super.onCreate( savedInstanceState );

        Adverts_EnableChartBoost( ChartBoostAppId, ChartBoostSignature );
		Adverts_EnableAppLovin();
	}

	public int getLoadingScreenLayout()
	{
		return R.layout.loading;
	}

	@Override
	protected int GetBootImageBackgroundColour()
	{
		return 0xff8395ff;
	}
}
