/*
 * Routes the game's advert calls to provider objects kept in a map keyed by name, and owns the
 * bottom banner layer. The Enable methods build providers and store them. CacheAd, CanDoAd, ShowAd
 * and SetCustomID look the name up and delegate, and lifecycle calls fan out to every stored
 * provider. Providers report starts and finishes back through the Interstitial and Video methods,
 * which pass them to RazorNativeActivity. The banner calls need CreateBannerLayer to have run
 * first, because their UI-thread runnables use bannerLayer without a null check.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the enabled advert providers by name: "AdMob", "AdMobVideo", "MM", "MMVideo",
 * "AdColony", "Vungle", "Amazon", "ChartBoost" and "AppLovin". Calls for a name that was not
 * enabled answer false. Enabling a name again replaces its provider.
 */
public class AdvertController {

	/**
	 * One advert provider. Its Started and Finished reports go through the controller.
	 */
	public interface AdvertBase {
		boolean onBackPressed();
		void onPause(Activity parent);
		void onResume(Activity parent);
		void onStart(Activity parent);
		void onStop(Activity parent);
		void onDestroy(Activity parent);
		boolean CacheAd(Activity parent);
		boolean CanDoAd(Activity parent);
		boolean ShowAd(Activity parent);
		boolean SetCustomID(Activity parent, String ID);
	}

	/**
	 * A ConcurrentHashMap, so lookups and the lifecycle loops can run while a provider is being
	 * enabled on another thread, without a ConcurrentModificationException.
	 */
	private final Map<String,AdvertBase> providers = new ConcurrentHashMap<String,AdvertBase>();
	/**
	 * Null until CreateBannerLayer runs; GetBannerHeight returns 0 while it is null, but the other
	 * banner methods dereference it on the UI thread.
	 */
	private FrameLayout bannerLayer = null;

	/**
	 * A null or empty id counts as not given; for example, vid "" adds no "AdMobVideo" provider.
	 */
	private static boolean IsGiven(String id) {
		return id != null && id.length() > 0;
	}

	/**
	 * The video provider is added only when vid is given.
	 */
	public void EnableAdMob(Activity activity, String adunit, String vid) {
		providers.put("AdMob", new Ads_AdMob_INTER(activity, adunit, false));
		if (IsGiven(vid))
			providers.put("AdMobVideo", new Ads_AdMob_INTER(activity, vid, true));
	}

	/**
	 * Shared by EnableMM and the "MM" banner path, so the SDK is initialized and given the site id
	 * before any MM ad is built.
	 */
	private static void SetupMM(Activity activity, String appid) {
		MMSDK.initialize(activity);
		MMSDK.setAppInfo(new AppInfo().setSiteId(appid));
	}

	/**
	 * One provider for each zone given: "MM" for interstitials and "MMVideo" for videos.
	 */
	public void EnableMM(Activity activity, String appid, String interid, String vidid) {
		// SetupMM runs even when neither zone is given; the SDK is then set up with no provider
		// stored.
		SetupMM(activity, appid);
		if (IsGiven(interid))
			providers.put("MM", new Ads_MM(activity, interid, false));
		if (IsGiven(vidid))
			providers.put("MMVideo", new Ads_MM(activity, vidid, true));
	}

	public void EnableAdColony(Activity activity, String appId, String zoneId, String deviceId) {
		providers.put("AdColony", new Ads_AdColony(activity, appId, zoneId, deviceId));
	}

	public void EnableVungle(Activity activity, String appId) {
		providers.put("Vungle", new Ads_Vungle(activity, appId));
	}

	public void EnableAmazon(Activity activity, String appId) {
		providers.put("Amazon", new Ads_Amazon(activity, appId));
	}

	public void EnableChartBoost(Activity activity, String appId, String signature) {
		providers.put("ChartBoost", new Ads_ChartBoost(activity, appId, signature));
	}

	public void EnableAppLovin(Activity activity) {
		providers.put("AppLovin", new Ads_AppLovin(activity));
	}

	public boolean IsSupported(String who) {
		return providers.containsKey(who);
	}

	public boolean CacheAd(Activity activity, String who) {
		AdvertBase provider = providers.get(who);
		// The short-circuit answers false for an unknown name without calling anything; for
		// example, CacheAd(a, "Foo") is false.
		return provider != null && provider.CacheAd(activity);
	}

	public boolean CanDoAd(Activity activity, String who) {
		AdvertBase provider = providers.get(who);
		return provider != null && provider.CanDoAd(activity);
	}

	public boolean ShowAd(Activity activity, String who) {
		AdvertBase provider = providers.get(who);
		return provider != null && provider.ShowAd(activity);
	}

	public boolean SetCustomID(Activity activity, String who, String id) {
		AdvertBase provider = providers.get(who);
		return provider != null && provider.SetCustomID(activity, id);
	}

	/**
	 * These loops walk the map's live values view, so providers are called in the map's order, not
	 * the order they were enabled.
	 */
	public void onStart(Activity activity) { for (AdvertBase provider : providers.values()) provider.onStart(activity); }
	public void onResume(Activity activity) { for (AdvertBase provider : providers.values()) provider.onResume(activity); }
	public void onPause(Activity activity) { for (AdvertBase provider : providers.values()) provider.onPause(activity); }
	public void onStop(Activity activity) { for (AdvertBase provider : providers.values()) provider.onStop(activity); }
	public void onDestroy(Activity activity) { for (AdvertBase provider : providers.values()) provider.onDestroy(activity); }

	/**
	 * True as soon as one provider consumes the back press; the rest are not asked.
	 */
	public boolean onBackPressed() {
		for (AdvertBase provider : providers.values()) {
			if (provider.onBackPressed())
				return true;
		}
		return false;
	}

	/**
	 * props passes through unchanged; Ads_AdColony sends 0 to VideoFinished when nothing was
	 * shown, while the Amazon, AppLovin, ChartBoost and Vungle providers always send 1.
	 */
	public void InterstitialStarted(int props) { RazorNativeActivity.Adverts_InterstitialStarted(props); }
	public void InterstitialFinished(int props) { RazorNativeActivity.Adverts_InterstitialFinished(props); }
	public void VideoStarted(int props) { RazorNativeActivity.Adverts_VideoStarted(props); }
	public void VideoFinished(int props) { RazorNativeActivity.Adverts_VideoFinished(props); }

	//----------------------- BANNERS

	/**
	 * The banner layer lies over the game view along its bottom edge.
	 */
	public void CreateBannerLayer(Activity activity, FrameLayout framelayout) {
		// Each call replaces bannerLayer with a new layer added to framelayout; an earlier layer
		// stays attached.
		bannerLayer = new FrameLayout(activity);
		framelayout.addView(bannerLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/**
	 * "MM" places an MM inline banner for zoneid with appid as its site id, "AM" an AdMob banner
	 * for the ad unit zoneid, replacing any banner shown; the banner is placed on the UI thread.
	 * Any other provider answers false.
	 */
	public boolean EnableBannerProvider(final String prov, final String appid, final String zoneid) {
		// The name check runs before the UI post, so an unknown name answers false at once, while
		// "MM" and "AM" answer true before the banner exists.
		if (!"MM".equals(prov) && !"AM".equals(prov))
			return false;
		// Taken from RazorNativeActivity.CurrentActivity rather than a parameter, so it must be
		// set before this call.
		final Activity activity = RazorNativeActivity.CurrentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps at most one banner in the layer.
				bannerLayer.removeAllViews();
				if ("MM".equals(prov)) {
					SetupMM(activity, appid);
					try {
						// InlineAd is created with bannerLayer as its container; a failure is only
						// logged and leaves the layer empty.
						InlineAd.createInstance(zoneid, bannerLayer).request(new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER));
					} catch (MMException e) {
						RazorNativeActivity.Debug("MM banner failed: %s", e.getMessage());
					}
				} else {
					AdView adView = new AdView(activity);
					adView.setAdSize(AdSize.BANNER);
					adView.setAdUnitId(zoneid);
					// The AdMob view is added before loadAd, so it already sits in the layer while
					// the request runs.
					bannerLayer.addView(adView);
					adView.loadAd(new AdRequest.Builder().build());
				}
			}
		});
		return true;
	}

	public void RemoveBanner(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() { bannerLayer.removeAllViews(); }
		});
	}

	/**
	 * In pixels; 0 while the layer is hidden or holds no banner.
	 */
	public int GetBannerHeight(Activity activity) {
		// A null layer or one set GONE gives 0; otherwise the value is the last laid-out height,
		// which is still 0 before the first layout pass.
		if (bannerLayer == null || bannerLayer.getVisibility() != View.VISIBLE)
			return 0;
		return bannerLayer.getHeight();
	}

	public void SetBannerVisibility(Activity activity, final boolean visible) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() { bannerLayer.setVisibility(visible ? View.VISIBLE : View.GONE); }
		});
	}
}
