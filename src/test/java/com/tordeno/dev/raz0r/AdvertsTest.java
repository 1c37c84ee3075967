/*
 * Drives the activity's advert calls under Robolectric and checks what the engine is told, as read
 * back through EngineRecord. Each enabled provider can cache, show and report a started call and
 * then a finished call. Names never enabled, or enabled with empty ids, stay unsupported. Pause
 * and resume switch availability, and the banner follows the provider saved under BannerProvider
 * and reports its height.
 */
package com.tordeno.dev.raz0r;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.tordeno.dev.slots2.Slots2;

import libapp.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {
	@Test
	public void eachProviderCachesShowsAndReportsStartedThenFinished() {
		Game game = Game.start();
		Slots2 a = game.activity;
		a.Adverts_EnableAdMob("ca-app-pub-1/inter", "ca-app-pub-1/video");
		a.Adverts_EnableMM("site-1", "inter-zone", "video-zone");
		a.Adverts_EnableAdColony("app-1", "zone-1");
		a.Adverts_EnableVungle("vungle-1");
		a.Adverts_EnableAmazon("amazon-1");
		// Each pair is a provider name and the callback family it reports, so "AdMobVideo" must
		// produce Adverts_VideoStarted(1) and then Adverts_VideoFinished(1). The last two names
		// have no Enable call above, yet they are expected to be supported.
		String[][] providers = { { "AdMob", "Interstitial" }, { "AdMobVideo", "Video" }, { "MM", "Interstitial" }, { "MMVideo", "Video" },
				{ "AdColony", "Video" }, { "Vungle", "Video" }, { "Amazon", "Interstitial" }, { "ChartBoost", "Interstitial" }, { "AppLovin", "Interstitial" } };
		for (String[] provider : providers) {
			String who = provider[0];
			assertTrue(who, a.Adverts_IsSupported(who));
			a.Adverts_CacheAd(who);
			Game.idle();
			assertTrue(who, a.Adverts_CanDoAd(who));
			assertTrue(who, a.Adverts_SetCustomID(who, "player-7"));
			// Clearing the record just before the show leaves only the show's callbacks for the
			// comparison below.
			EngineRecord.clear();
			assertTrue(who, a.Adverts_ShowAd(who));
			Game.idle();
			assertEquals(who, asList("Adverts_" + provider[1] + "Started(1)", "Adverts_" + provider[1] + "Finished(1)"), Game.calls());
		}
	}

	@Test
	public void namesNeverEnabledAndEmptyIdsGiveNoAdverts() {
		Game game = Game.start();
		Slots2 a = game.activity;
		assertFalse(a.Adverts_IsSupported("Vungle"));
		assertFalse(a.Adverts_CacheAd("Vungle") || a.Adverts_CanDoAd("Vungle") || a.Adverts_ShowAd("Vungle") || a.Adverts_SetCustomID("Vungle", "x"));
		// An empty interstitial id and a null video id are both expected to give no advert of
		// either kind.
		a.Adverts_EnableAdMob("", null);
		a.Adverts_EnableMM("site-1", "", null);
		assertFalse(a.Adverts_IsSupported("AdMobVideo") || a.Adverts_IsSupported("MM"));
		a.Adverts_CacheAd("AdMob");
		Game.idle();
		assertFalse(a.Adverts_CanDoAd("AdMob"));
		assertFalse(a.Adverts_ShowAd("AdMob"));
	}

	@Test
	public void lifecycleReachesTheProviders() {
		Game game = Game.start();
		game.activity.Adverts_EnableAdColony("app-1", "zone-1");
		Game.idle();
		assertTrue(game.activity.Adverts_CanDoAd("AdColony"));
		game.controller.pause();
		assertFalse(game.activity.Adverts_CanDoAd("AdColony"));
		game.controller.resume();
		assertTrue(game.activity.Adverts_CanDoAd("AdColony"));
	}

	@Test
	public void bannerTakesTheSavedProviderAndReportsItsHeight() {
		Game game = Game.start();
		Slots2 a = game.activity;
		// The banner layer is the last child of the shared frame layout, so it can only be read
		// after the game has started.
		ViewGroup layer = (ViewGroup)RazorNativeActivity.framelayout.getChildAt(RazorNativeActivity.framelayout.getChildCount() - 1);
		assertEquals(0, a.RZBanner_GetHeight());
		a.SaveData_WriteString("BannerProvider", "MM");
		a.Adverts_AddBanner("site-1", null, "ca-app-pub-1/banner");
		Game.idle();
		assertTrue(layer.getChildAt(0) instanceof AdView);
		// A second AddBanner with a zone replaces the first banner rather than adding one: the
		// layer still has one child, and it is no longer the AdView created for the null zone.
		a.Adverts_AddBanner("site-1", "banner-zone", "ca-app-pub-1/banner");
		Game.idle();
		assertEquals(1, layer.getChildCount());
		assertFalse(layer.getChildAt(0) instanceof AdView);
		assertEquals(50, a.RZBanner_GetHeight());
		a.RZBanner_SetVisibility(false);
		Game.idle();
		assertEquals(0, a.RZBanner_GetHeight());
		a.RZBanner_SetVisibility(true);
		Game.idle();
		assertEquals(50, a.RZBanner_GetHeight());
		a.RZBanner_Remove();
		Game.idle();
		assertEquals(0, a.RZBanner_GetHeight());
		assertFalse(a.Adverts_EnableBannerProvider("XX", null, "zone"));
	}
}
