package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a banner that shows, once
 * its load fills, a plain placeholder with the word "Ad" at its size. A load with an empty ad unit
 * id fails and the view stays hidden.
 */
public final class AdView extends TextView {
	private AdSize adSize = AdSize.BANNER;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xff2e7d32);
		setVisibility(View.GONE);
	}

	public void setAdSize(AdSize adSize) { this.adSize = adSize; }
	public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

	public void loadAd(AdRequest request) {
		post(new Runnable() {
			public void run() {
				// Google's AdView has setAdListener, but this one does not, so load results reach
				// no caller.
				AdRequest.answer(adUnitId, new AdListener() {}, new Runnable() {
					public void run() { setVisibility(View.VISIBLE); }
				});
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(adSize.getWidth() * density), (int)(adSize.getHeight() * density));
	}
}
