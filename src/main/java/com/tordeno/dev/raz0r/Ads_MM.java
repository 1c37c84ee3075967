/*
 * Wraps one Millennial Media interstitial behind AdvertController.AdvertBase, serving either as a
 * plain interstitial or as a video slot. The constructor creates the ad for a zone and attaches a
 * listener. CacheAd starts a load and sets the caching flag, which the load-success and
 * load-failure callbacks clear. CanDoAd asks the ad whether it is ready and ShowAd shows it. The
 * listener reports start, show failure and finish to RazorNativeActivity.advertController, then
 * caches again after a close. If creation fails the ad stays null: CacheAd starts nothing, and
 * CanDoAd and ShowAd return false.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;

public class Ads_MM implements AdvertController.AdvertBase {
	
	/**
	 * Saved from the constructor; CacheAd, ShowAd and the re-cache after a close use it instead of
	 * their parent argument.
	 */
	private Activity activity;
	private String appid;
	/**
	 * Stays null when createInstance throws; each method that uses it checks for null first.
	 */
	private InterstitialAd interstitialAd = null;
	/**
	 * True from a load request until onLoaded or onLoadFailed; while set, CacheAd refuses to start
	 * another load.
	 */
	private boolean caching=false;
	/**
	 * Selects the video controller callbacks and log text instead of the interstitial ones.
	 */
	private boolean isvideo=false;
	
	/**
	 * Class constructor
	 * @param parent parent activity
	 */
	public Ads_MM(Activity parent,String zoneId,boolean isvid) {
		activity = parent;
		this.isvideo=isvid;
		try {
			interstitialAd = InterstitialAd.createInstance(zoneId);
			interstitialAd.setListener(new InterstitialAd.InterstitialListener() {

				@Override
				public void onLoaded(InterstitialAd ad) {
					if(Ads_MM.this.isvideo) {
					RazorNativeActivity.Debug("MM video ad loaded.");
					} else {
					RazorNativeActivity.Debug("MM interstitial ad loaded.");
					}
					caching=false;
				}

				@Override
				public void onLoadFailed(InterstitialAd ad,
						InterstitialAd.InterstitialErrorStatus errorStatus) {
					if(Ads_MM.this.isvideo) {
					RazorNativeActivity.Debug("MM video Ad load failed. Error");
					} else {
					RazorNativeActivity.Debug("MM Interstitial Ad load failed.");
					}
					RazorNativeActivity.Debug("Error code : %d = %s",errorStatus.getErrorCode(), errorStatus.getDescription());
					caching=false;
				}

				@Override
				public void onShown(InterstitialAd ad) {
					
					if(Ads_MM.this.isvideo) {
						RazorNativeActivity.Debug("MM video Ad shown.");
						// Starts are reported from this show callback with 1, while onShowFailed
						// reports 0.
						RazorNativeActivity.advertController.VideoStarted(1);
					} else {
						RazorNativeActivity.Debug("MM Interstitial Ad shown.");
						RazorNativeActivity.advertController.InterstitialStarted(1);
					}
				}

				@Override
				public void onShowFailed(InterstitialAd ad,
						InterstitialAd.InterstitialErrorStatus errorStatus) {
					if(Ads_MM.this.isvideo) {
						RazorNativeActivity.advertController.VideoStarted(0);
					} else {
						RazorNativeActivity.advertController.InterstitialStarted(0);
					}
					RazorNativeActivity.Debug("Interstitial Ad show failed.");
				}

				@Override
				public void onClosed(InterstitialAd ad) {
					RazorNativeActivity.Debug("Interstitial Ad closed.");
					if(Ads_MM.this.isvideo) {
						RazorNativeActivity.advertController.VideoFinished(1);
					} else {
						RazorNativeActivity.advertController.InterstitialFinished(1);
					}
					
					// Caching again after each close keeps an ad ready; if a load is already
					// running, the caching flag turns this into a no-op.
					Ads_MM.this.CacheAd(Ads_MM.this.activity);
				}

				@Override
				public void onClicked(InterstitialAd ad) {
					RazorNativeActivity.Debug("Interstitial Ad clicked.");
				}

				@Override
				public void onAdLeftApplication(InterstitialAd ad) {
					RazorNativeActivity.Debug("Interstitial Ad left application.");
				}

				@Override
				public void onExpired(InterstitialAd ad) {
					RazorNativeActivity.Debug("Interstitial Ad expired.");
				}
			});
		} catch (MMException exception) {
			RazorNativeActivity.Debug("Error creating interstitial ad", exception);
		}
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPause(Activity parent) {
		
	}

	@Override
	public void onResume(Activity parent) {
		
	}

	@Override
	public void onStart(Activity parent) {
		
	}

	@Override
	public void onStop(Activity parent) {
		
	}

	@Override
	public void onDestroy(Activity parent) {
		
	}

	@Override
	public boolean CacheAd(Activity parent) {
		// Returns false only while a load is running. It returns true both when a load is started
		// and when the ad is null and nothing is started.
		boolean result=false;
		if(caching==true) {
			if(isvideo) {
			RazorNativeActivity.Debug("Not caching MM video, already in progress.");
			}
			else {
			RazorNativeActivity.Debug("Not cachine MM inter, already in progress.");
			}
			result=false;
		} else {
			if(interstitialAd != null) {
				if(isvideo) {
				RazorNativeActivity.Debug("Caching MM video");
				} else {
					RazorNativeActivity.Debug("Cachine MM inter");
				}
	    		caching=true;
				// The load result arrives later through onLoaded or onLoadFailed, which clear the
				// caching flag.
				interstitialAd.load(activity, null);
			}
			result=true;
		}
		return result;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		if(interstitialAd != null) {
			// Readiness comes from the SDK rather than from the caching flag, so after a failed
			// load this stays false.
			return interstitialAd.isReady();
		} else {
			return false;
		}
	}

	@Override
	public boolean ShowAd(Activity parent) {
		boolean result=false;
	   	if (interstitialAd!=null) {
    		try {
							
    			// Uses the saved activity. An MMException leaves result false; a normal return
    			// only means the show was requested, and the outcome is reported by onShown or
    			// onShowFailed.
    			interstitialAd.show(activity);
    			result=true;
    		} catch (MMException e) {
    			
    		}
    	}
		return result;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		// Ignores the ID and always returns true.
		return true;
	}
}
