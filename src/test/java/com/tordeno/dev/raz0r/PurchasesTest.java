/*
 * Runs purchases end to end against two billing back ends: a PlayStore object bound for the
 * billing intent, and AppTester's product list for the EnableAmazonStore path. Each test checks
 * the sequence of onIAP_ calls the engine receives: prices for known products only, a buy error
 * before payment, a single completion, consume results, and what IAP_ProcessOutstandingPurchases
 * replays.
 */
package com.tordeno.dev.raz0r;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;

import com.amazon.device.iap.AppTester;
import com.android.vending.billing.PlayStore;
import com.tordeno.dev.slots2.Slots2;

import libapp.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
	@Test
	public void googlePlayPricesBuysReportsAndConsumes() throws Exception {
		Slots2 a = Game.start().activity;
		PlayStore store = new PlayStore(a.getApplication());
		store.addProduct("coins100", "£0.99");
		store.addProduct("coins500", "£3.99");
		// Binding the billing intent returns the store object, so IAP_BindService is connected
		// once the looper idles.
		shadowOf(a.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PlayStore.BIND_ACTION).setPackage(PlayStore.PACKAGE), new ComponentName(PlayStore.PACKAGE, "PlayStore"), store);
		a.IAP_AllocateAPI();
		a.IAP_BindService();
		Game.idle();
		assertTrue(a.IAP_IsNowConnected());
		// "unknown" is never added to the store, so no price call is expected for it.
		for (String product : asList("coins100", "coins500", "unknown")) a.IAP_AddProduct(product);
		a.IAP_GetPrices();
		Game.await("onIAP_FinishedFetchingPrices", 1);
		assertEquals(asList("onIAP_NewPrice(coins100,£0.99)", "onIAP_NewPrice(coins500,£3.99)", "onIAP_FinishedFetchingPrices()"),
				Game.calls().subList(Game.calls().size() - 3, Game.calls().size()));

		assertTrue(a.IAP_Buy("coins100"));
		playBuyScreen(a, store);
		// Before markPaid the buy screen answers with an error, which is reported as code 1.
		assertEquals(asList("onIAP_BuyError(1)"), Game.calls("onIAP_BuyError"));

		store.markPaid("coins100");
		assertTrue(a.IAP_Buy("coins100"));
		playBuyScreen(a, store);
		assertEquals(asList("onIAP_PurchaseComplete(coins100,token.1.coins100,0)"), Game.calls("onIAP_PurchaseComplete"));
		// A second buy of the owned product and a buy of an unknown product are both refused at
		// once, adding codes 7 and 4.
		assertFalse(a.IAP_Buy("coins100"));
		assertFalse(a.IAP_Buy("unknown"));
		assertEquals(asList("onIAP_BuyError(1)", "onIAP_BuyError(7)", "onIAP_BuyError(4)"), Game.calls("onIAP_BuyError"));

		EngineRecord.clear();
		a.IAP_ProcessOutstandingPurchases();
		// The first consume of the token reports 0 and the second reports 8. Processing before the
		// consume replays the completion, and processing after it replays nothing.
		assertTrue(a.IAP_ConsumePurchase("coins100", "token.1.coins100"));
		assertFalse(a.IAP_ConsumePurchase("coins100", "token.1.coins100"));
		a.IAP_ProcessOutstandingPurchases();
		assertEquals(asList("onIAP_PurchaseComplete(coins100,token.1.coins100,0)", "onIAP_ConsumeResult(coins100,token.1.coins100,0)",
				"onIAP_ConsumeResult(coins100,token.1.coins100,8)"), Game.calls());
	}

	private static void playBuyScreen(Slots2 a, PlayStore store) {
		// The buy must have launched an intent sender with REQUEST_CODE_IAP. The store's answer is
		// then passed straight to onActivityResult, as the system would do on return.
		assertEquals(RazorNativeActivity.REQUEST_CODE_IAP, shadowOf(a).getLastIntentSenderRequest().requestCode);
		Instrumentation.ActivityResult answer = store.answerBuy();
		a.onActivityResult(RazorNativeActivity.REQUEST_CODE_IAP, answer.getResultCode(), answer.getResultData());
	}

	@Test
	public void amazonPricesBuysAndReportsReceipts() {
		Slots2 a = Game.start().activity;
		a.EnableAmazonStore();
		AppTester.addProduct("gems10", "$0.99");
		AppTester.addProduct("gems50", "$4.99");
		for (String product : asList("gems10", "gems50", "unknown")) a.IAP_AddProduct(product);
		a.IAP_GetPrices();
		Game.idle();
		// Prices are compared as sets, so their order is not checked, while the finish call must
		// still come last.
		assertEquals(new HashSet<String>(asList("onIAP_NewPrice(gems10,$0.99)", "onIAP_NewPrice(gems50,$4.99)")), new HashSet<String>(Game.calls("onIAP_NewPrice")));
		assertEquals("onIAP_FinishedFetchingPrices()", Game.calls().get(Game.calls().size() - 1));

		assertTrue(a.IAP_Buy("gems10"));
		a.IAP_Buy("unknown");
		Game.idle();
		// The unpaid buy answers true but reports 6 once the queue runs, and the unknown product
		// reports 4.
		assertEquals(asList("onIAP_BuyError(6)", "onIAP_BuyError(4)"), Game.calls("onIAP_BuyError"));
		AppTester.markPaid("gems10");
		a.IAP_Buy("gems10");
		Game.idle();
		String complete = Game.calls("onIAP_PurchaseComplete").get(0);
		assertTrue(complete, complete.matches("onIAP_PurchaseComplete\\(gems10,receipt\\.\\d+\\.gems10,0\\)"));
		// Consuming is refused on this store path, even right after a completed purchase.
		assertFalse(a.IAP_ConsumePurchase("gems10", "receipt"));

		EngineRecord.clear();
		a.IAP_ProcessOutstandingPurchases();
		Game.idle();
		assertTrue(Game.calls().contains(complete));
	}

	@Test
	public void buyingWithNoStoreSetUpAnswersFalse() {
		Slots2 a = Game.start().activity;
		assertFalse(a.IAP_Buy("coins100"));
		assertFalse(a.IAP_IsNowConnected());
		assertTrue(Game.calls("onIAP_BuyError").isEmpty());
	}
}
