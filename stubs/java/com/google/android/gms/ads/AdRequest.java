package com.google.android.gms.ads;

import java.util.Date;

/**
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): an ad request and its
 * error codes.
 */
public final class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;
	public static final int GENDER_FEMALE = 2;

	private AdRequest() {}

	public static final class Builder {
		/**
		 * Gender and birthday are dropped, where Google's builder puts them into the request's
		 * targeting.
		 */
		public Builder setGender(int gender) { return this; }
		public Builder setBirthday(Date birthday) { return this; }
		public AdRequest build() { return new AdRequest(); }
	}

	/**
	 * What the ad server answers: a fill, unless the ad unit id is empty.
	 */
	static void answer(String adUnitId, AdListener listener, Runnable onFill) {
		if (adUnitId == null || adUnitId.length() == 0) {
			listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
		} else {
			onFill.run();
			listener.onAdLoaded();
		}
	}
}
