package com.millennialmedia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Millennial Media SDK (ad services are not rebuilt): an inline banner. A request
 * that fills places a plain placeholder with the word "Ad", at the asked size, in the container;
 * one with an empty site or placement id places nothing.
 */
public final class InlineAd {
	public static class AdSize {
		public static final AdSize BANNER = new AdSize(320, 50);

		final int width;
		final int height;

		public AdSize(int width, int height) { this.width = width; this.height = height; }
	}

	public static class InlineAdMetadata {
		AdSize adSize = AdSize.BANNER;

		public InlineAdMetadata setAdSize(AdSize adSize) { this.adSize = adSize; return this; }
	}

	private final String placementId;
	private final ViewGroup container;

	private InlineAd(String placementId, ViewGroup container) {
		this.placementId = placementId;
		this.container = container;
	}

	public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
		MMSDK.checkInitialized();
		return new InlineAd(placementId, container);
	}

	public void request(final InlineAdMetadata metadata) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The SDK's InlineAd takes a listener; this one has none, so a refused request
				// ends silently.
				if (MMSDK.refusal(placementId) != null) return;
				float density = container.getResources().getDisplayMetrics().density;
				TextView placeholder = new TextView(container.getContext());
				placeholder.setText("Ad");
				placeholder.setGravity(Gravity.CENTER);
				placeholder.setTextColor(Color.WHITE);
				placeholder.setBackgroundColor(0xff1565c0);
				container.addView(placeholder, new ViewGroup.LayoutParams((int)(metadata.adSize.width * density), (int)(metadata.adSize.height * density)));
			}
		});
	}
}
