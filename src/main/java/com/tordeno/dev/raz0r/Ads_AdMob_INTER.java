/*
 * Wraps one AdMob interstitial behind the AdvertController.AdvertBase interface, serving either as
 * a plain interstitial or as a video slot. CacheAd posts a load to the UI thread. The listener
 * sets GotAd when that load completes, CanDoAd reports the flag, and ShowAd posts show() to the UI
 * thread. After a close or a leave of the app, the listener reports the finish to
 * RazorNativeActivity.advertController, clears GotAd and starts the next load. The usual order is
 * therefore CacheAd, wait for CanDoAd to turn true, then ShowAd. The isvideo flag only picks which
 * controller callbacks and log strings are used.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.GregorianCalendar;

public class Ads_AdMob_INTER implements AdvertController.AdvertBase {
	/**
	 * Created once in the constructor and reused for every load and show.
	 */
	private InterstitialAd interstitial;
	/**
	 * Replaced by the constructor's adunit argument before it is ever passed to the ad object.
	 */
	private String AD_UNIT_ID ="INSERT_YOUR_AD_UNIT_ID_HERE";
	private Activity myparent;
	/**
	 * True from a finished load until the next close, app leave or failed load; it is the only
	 * state CanDoAd reads.
	 */
	private boolean GotAd = false;
private String CustomID="1";
/**
 * Selects VideoStarted/VideoFinished over the interstitial callbacks, and the second message of
 * each DebugOut pair.
 */
private boolean isvideo=false;
	/**
	 * Class constructor
	 * @param parent parent activity
	 */
	public Ads_AdMob_INTER(Activity parent,String adunit,boolean vid) {
		myparent = parent;
		AD_UNIT_ID=adunit;
		isvideo=vid;
		// No load starts here, so the first ad arrives only after a CacheAd call.
		interstitial = new InterstitialAd(parent);
		interstitial.setAdUnitId(AD_UNIT_ID);
		Debug("AdMob ads added");
		interstitial.setAdListener(new AdListener() {

	             @Override
	             public void onAdLoaded() {
	                 GotAd = true;
	                 DebugOut("Got AdMob inter", "Got AdMob video");
	             }
	         
	             @Override
	             public void onAdOpened() {
	                 // Code to be executed when the ad is displayed.
	             }
	         
	             @Override
	             public void onAdClosed() {
	            	 DebugOut("AdMob inter closed","Admob video closed");
	            	 if(isvideo) {
	            		 RazorNativeActivity.advertController.VideoFinished(1);
	            	 } else {
	            		 RazorNativeActivity.advertController.InterstitialFinished(1);
	            	 }	            	 
	            	 // GotAd is cleared before CacheAd so that its CanDoAd check fails and a new
	            	 // load is actually requested.
	            	 GotAd=false;
	            	 CacheAd(myparent);
	            	
	             }
	         
	             @Override
	             public void onAdFailedToLoad(int error) {
	            	 DebugOut("AdMob inter failed to load","Admob vid failed to load");
	                 // No new load is started here; the next CacheAd call requests one, since
	                 // GotAd is now false.
	                 GotAd = false;
	               
	                 Debug("onAdFailedToLoad (%s)", getErrorReason(error));
	             }
	         
	             @Override
	             public void onAdLeftApplication() {
	                 Debug("AdMob ad left app");
	            	 // Leaving the app is handled like a close: the finish is reported as 1, GotAd
	            	 // is cleared and a fresh ad is cached.
	            	 if(isvideo) {
	            		 RazorNativeActivity.advertController.VideoFinished(1);
	            	 } else {
	            		 RazorNativeActivity.advertController.InterstitialFinished(1);
	            	 }
	            	 GotAd=false;
	            	 CacheAd(myparent);
	             }
	     });
	}
/**
 * Logs a when this instance serves interstitials and b when it serves video.
 */
private void DebugOut(String a,String b) {
	if(this.isvideo) {
		RazorNativeActivity.Debug(b);
	} else {
		RazorNativeActivity.Debug(a);
	}
}
	/**
	 * Maps the four AdRequest error codes to text; any other code returns an empty string, which
	 * is then logged as the reason.
	 */
	private String getErrorReason(int errorCode) {
	    String errorReason = "";
	    switch(errorCode) {
	        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	            errorReason = "Internal error";
	            break;
	        case AdRequest.ERROR_CODE_INVALID_REQUEST:
	            errorReason = "Invalid request";
	            break;
	        case AdRequest.ERROR_CODE_NETWORK_ERROR:
	            errorReason = "Network Error";
	            break;
	        case AdRequest.ERROR_CODE_NO_FILL:
	            errorReason = "No fill";
	            break;
	    }
	   
	    return errorReason;
	}
	
	/**
	 * Formats message with params through String.format before logging it under the AdMob ID.
	 */
	private void Debug(String message,Object ... params) {
		RazorNativeActivity.DebugID("AdMob", String.format(message, params));
	}

	@Override
	public boolean onBackPressed() {
		Debug("AdMob back pressed");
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
		Debug("AdMob ad destroyed");
	}

	@Override
	public boolean CacheAd(Activity parent) {
		DebugOut("AdMob may cache inter...","Admob may cache vid...");
		boolean result=false;
		try {
			if(this.CanDoAd(parent)==true) {
				Debug("AdMob - NOT caching, already got ad.");
				result=true;
			} else {
                // The load is posted to the UI thread, so this method returns before the request
                // is even built.
                parent.runOnUiThread(new Runnable() {
                	public void run() {
                		AdRequest adRequest = new AdRequest.Builder()
                		.setGender(AdRequest.GENDER_FEMALE)
                		.setBirthday(new GregorianCalendar(1969,1,1).getTime())
                		.build();
                		interstitial.loadAd(adRequest);
                		DebugOut("AdMob - Caching inter","Admob caching vid");
                	}
                });
			}
       }catch(Exception ex) {
	      	Debug("AdMob FAILED!!! **********"+ex.getMessage());
      }
		return result;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		if(this.GotAd==true) {
			Debug("AdMob gotad true");
		} else {
			Debug("AdMob gotad false");
		}
		return this.GotAd;
	}

	@Override
	public boolean ShowAd(Activity parent) {
		Debug("AdMob:SHOWAD");
		boolean result=false;
		// Returns true as soon as show() has been posted to the UI thread, before it runs;
		// exceptions inside the posted Runnable are not caught by this try.
		if(this.CanDoAd(parent)==false) {
			Debug("AdMob:no can do");
			result=false;
		} else {
			try {
		        
                parent.runOnUiThread(new Runnable() {
                	public void run() {
            			Debug("AdMob:reallySHOWAD");
                		// GotAd stays true until the listener sees the close, so a second ShowAd
                		// before then also passes the CanDoAd check.
                		interstitial.show();

                		// The start is reported with 1 right after show() returns on the UI
                		// thread, not from onAdOpened.
                		if(Ads_AdMob_INTER.this.isvideo) {
            				RazorNativeActivity.advertController.VideoStarted(1);
            			} else {
            				RazorNativeActivity.advertController.InterstitialStarted(1);
            			}
                	}
                });
	       }catch(Exception ex) {
		      	Debug("AdMob FAILED!!! **********"+ex.getMessage());
	       }
		      	result=true;
		}
		return result;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		this.CustomID=ID;
		return true;
	}
}
