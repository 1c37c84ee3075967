package com.vungle.publisher;

/**
 * Stand-in for the Vungle SDK (ad services are not rebuilt).
 */
public interface EventListener {
	void onAdStart();
	void onAdEnd(boolean wasCallToActionClicked);
	void onAdPlayableChanged(boolean isAdPlayable);
	void onAdUnavailable(String reason);
}
