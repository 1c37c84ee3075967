package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Millennial Media SDK (ad services are not rebuilt). A load fills unless the
 * site or placement id is empty; a show of a loaded ad reports shown, then closed. Callbacks
 * arrive on the main looper.
 */
public final class InterstitialAd {
	public interface InterstitialListener {
		void onLoaded(InterstitialAd ad);
		void onLoadFailed(InterstitialAd ad, InterstitialErrorStatus errorStatus);
		void onShown(InterstitialAd ad);
		void onShowFailed(InterstitialAd ad, InterstitialErrorStatus errorStatus);
		void onClosed(InterstitialAd ad);
		void onClicked(InterstitialAd ad);
		void onAdLeftApplication(InterstitialAd ad);
		void onExpired(InterstitialAd ad);
	}

	public static class InterstitialErrorStatus {
		public static final int LOAD_FAILED = 5;
		public static final int NOT_LOADED = 201;

		private final int errorCode;
		private final String description;

		public InterstitialErrorStatus(int errorCode, String description) {
			this.errorCode = errorCode;
			this.description = description;
		}

		public int getErrorCode() { return errorCode; }
		public String getDescription() { return description; }
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String placementId;
	private InterstitialListener listener;
	private volatile boolean ready;

	private InterstitialAd(String placementId) { this.placementId = placementId; }

	public static InterstitialAd createInstance(String placementId) throws MMException {
		MMSDK.checkInitialized();
		return new InterstitialAd(placementId);
	}

	public void setListener(InterstitialListener listener) { this.listener = listener; }
	public boolean isReady() { return ready; }

	/**
	 * Context and metadata are ignored, and a loaded ad never expires here, so onExpired is never
	 * called, unlike the SDK's.
	 */
	public void load(Context context, Object metadata) {
		main.post(new Runnable() {
			public void run() {
				String refusal = MMSDK.refusal(placementId);
				if (refusal != null) {
					listener.onLoadFailed(InterstitialAd.this, new InterstitialErrorStatus(InterstitialErrorStatus.LOAD_FAILED, refusal));
				} else {
					ready = true;
					listener.onLoaded(InterstitialAd.this);
				}
			}
		});
	}

	public void show(Context context) throws MMException {
		if (!ready) {
			main.post(new Runnable() {
				public void run() {
					listener.onShowFailed(InterstitialAd.this, new InterstitialErrorStatus(InterstitialErrorStatus.NOT_LOADED, "not loaded"));
				}
			});
			return;
		}
		ready = false;
		// Nothing is shown here, where the SDK's interstitial stays up until the user closes it.
		main.post(new Runnable() { public void run() { listener.onShown(InterstitialAd.this); } });
		main.post(new Runnable() { public void run() { listener.onClosed(InterstitialAd.this); } });
	}
}
