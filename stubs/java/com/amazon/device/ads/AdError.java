package com.amazon.device.ads;

/**
 * Stand-in for Amazon's Mobile Ads SDK (ad services are not rebuilt): why a load failed.
 */
public final class AdError {
	/**
	 * Only REQUEST_ERROR exists in this stub; Amazon's enum has more codes, such as NO_FILL.
	 */
	public enum ErrorCode { REQUEST_ERROR }

	private final ErrorCode code;
	private final String message;

	AdError(ErrorCode code, String message) { this.code = code; this.message = message; }

	public ErrorCode getCode() { return code; }
	public String getMessage() { return message; }
}
