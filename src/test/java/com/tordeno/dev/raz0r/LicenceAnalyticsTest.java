/*
 * Checks three things. A refused licence reaches the engine as LVL_LicenseCheckFailed and then
 * shows a non-cancelable dialog whose button opens the package's store page. The licence check
 * throws when the device has no id. Analytics hits are logged only after Analytics_SetID.
 */
package com.tordeno.dev.raz0r;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.tordeno.dev.slots2.Slots2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenceAnalyticsTest {
	@Test
	public void refusedLicenceReachesTheEngineAndOffersTheStorePage() throws Exception {
		Slots2 a = Game.start().activity;
		a.DoAppChecks(new byte[] { 1, 2, 3 }, "PUBLIC_KEY");
		// The check answers on a worker thread, so await polls the record before the test looks
		// for the dialog.
		assertEquals(asList("LVL_LicenseCheckFailed()"), Game.await("LVL_LicenseCheckFailed", 1));
		Game.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application not licensed", shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.tordeno.dev.slots2", store.getDataString());
	}

	@Test
	public void licenceCheckNeedsADeviceId() {
		Slots2 a = Game.startWithoutDeviceId().activity;
		// startWithoutDeviceId writes a null ANDROID_ID, and the check is expected to throw
		// NullPointerException straight from the call.
		assertThrows(NullPointerException.class, () -> a.DoAppChecks(new byte[] { 1 }, "PUBLIC_KEY"));
	}

	@Test
	public void analyticsHitsCarryTheirFieldsOnlyOnceTheTrackerIsSet() {
		Slots2 a = Game.start().activity;
		a.Analytics_SetScreenName("Lobby");
		a.Analytics_AddEvent("spin", "bet", 5);
		// Calls made before the tracker id is set are not queued: only the two repeated calls
		// below produce hits.
		assertTrue(hits().isEmpty());
		a.Analytics_SetID("UA-12345-1");
		a.Analytics_SetScreenName("Lobby");
		a.Analytics_AddEvent("spin", "bet", 5);
		List<String> hits = hits();
		assertEquals(2, hits.size());
		assertTrue(hits.get(0), hits.get(0).contains("&cd=Lobby") && hits.get(0).contains("&t=screenview") && hits.get(0).contains("&tid=UA-12345-1"));
		assertTrue(hits.get(1), hits.get(1).contains("&ea=bet") && hits.get(1).contains("&ec=spin") && hits.get(1).contains("&el=dispatch"));
	}

	private static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		// Each hit is one log message under the GAv4 tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) hits.add(item.msg);
		return hits;
	}
}
