/*
 * Checks the activity's device-facing calls under Robolectric: screen, locale and package facts,
 * network polling, dialogs and toasts that report to the engine, link and mail intents, the text
 * entry activity, saved data that outlives an activity, and alarms with notifications. Each test
 * starts a fresh Game, so the engine record and advert controller begin empty.
 */
package com.tordeno.dev.raz0r;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.tordeno.dev.slots2.GoldLimitReacherReceiver;
import com.tordeno.dev.slots2.R;
import com.tordeno.dev.slots2.Slots2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Test
	public void deviceAndPackageFacts() {
		Slots2 a = Game.start().activity;
		// These sizes match Robolectric's default 320x470 mdpi screen.
		assertEquals(320, a.GetScreenWidth());
		assertEquals(470, a.GetScreenHeight());
		// The physical size is the diagonal in inches at 160 dpi: hypot(2.0, 2.9375) is about
		// 3.55.
		assertEquals(Math.hypot(320 / 160.0, 470 / 160.0), a.GetScreenPhysicalScreenSize(), 0.01);
		assertEquals("en", a.GetLanguageCode());
		// The id is the ANDROID_ID value that Game.start writes into secure settings.
		assertEquals("5f1c0de5b0a7d3e9", a.GetDeviceID());
		assertEquals("1.0", a.Package_GetVersionName());
		// Robolectric grants no permissions by default, so this check is false until the shadow
		// grants it.
		assertFalse(a.Package_CheckPermission("android.permission.INTERNET"));
		shadowOf(a.getApplication()).grantPermissions("android.permission.INTERNET");
		assertTrue(a.Package_CheckPermission("android.permission.INTERNET"));
		assertEquals("YOUR_APPLOVIN_SDK_KEY", a.Package_GetMetaData("applovin.sdk.key"));
		assertNull(a.Package_GetMetaData("missing"));
		assertTrue(a.Package_IsActivityDeclared("com.tordeno.dev.raz0r.TextEnter"));
		// Only the fully qualified class name matches a declared activity.
		assertFalse(a.Package_IsActivityDeclared("TextEnter"));
		assertTrue(a.IsAppInstalled("com.tordeno.dev.slots2"));
		assertFalse(a.IsAppInstalled("com.example.none"));
		assertEquals("Slots2", a.getStringResourceByName("app_name", "default"));
		assertEquals("default", a.getStringResourceByName("missing", "default"));
	}

	@Test
	public void networkStateIsPolledAtMostEveryTenSeconds() {
		Slots2 a = Game.start().activity;
		// The first reading is kept. Removing the active network leaves the old value until more
		// than ten seconds of looper time have passed, and then the new state is read.
		assertEquals(1, a.GetNetworkState());
		shadowOf((ConnectivityManager)a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(1, a.GetNetworkState());
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(2, a.GetNetworkState());
	}

	@Test
	public void dialogsReportToTheEngineAndTheEuNoticeShowsOnce() {
		Slots2 a = Game.start().activity;
		a.PopupYesNoDialog("Quit?", "Sure?", 7);
		Game.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		a.PopupYesNoDialog("Quit?", "Sure?", 8);
		Game.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		a.PopupOkDialog("Done", "Well done", 9);
		Game.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		// Each dialog reports its own id, with true for the positive button and false for the
		// negative, in the order the buttons were clicked.
		assertEquals(asList("HandleDialogBoxResult(7,true)", "HandleDialogBoxResult(8,false)", "HandleDialogBoxResult(9,true)"), Game.calls("HandleDialogBoxResult"));

		shadowOf((TelephonyManager)a.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
		int shown = ShadowDialog.getShownDialogs().size();
		// With the SIM country set to de, two checks made before the queue runs must still add
		// exactly one shown dialog.
		a.DoEUPolicyCheck(10);
		a.DoEUPolicyCheck(11);
		Game.idle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("Google EU Policy Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		a.ShowPopup_Information("Info", "Hello");
		Game.idle();
		assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		a.ShowInsufficientGLSupport();
		Game.idle();
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		a.ToastMessage("Big win", true);
		Game.idle();
		assertEquals("Big win", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void urlAndEmailStartTheirIntents() {
		Slots2 a = Game.start().activity;
		a.OpenURL("https://example.com/help");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/help", view.getDataString());
		a.SendEmail("Hi", "Body", "help@example.com");
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		assertArrayEquals(new String[] { "help@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void textEntryFiltersTheInputAndHandsItToTheEngineWhenDone() {
		// The xhdpi qualifier sets the density to 2, so the title's 60-pixel text size checked
		// below comes from a size of 30.
		RuntimeEnvironment.setQualifiers("+xhdpi");
		Slots2 a = Game.start().activity;
		// The prefilled "1x2345" is expected to arrive as "123" with the cursor at its end, so the
		// entry screen drops the letter and shortens the text.
		a.LaunchTextBoxPopup("1x2345", "Bet 100%", "Amount", 0, 0, 1, 4);
		// Text entry runs as its own activity, built here from the intent the game just started.
		ActivityController<TextEnter> entry = Robolectric.buildActivity(TextEnter.class, shadowOf(a).getNextStartedActivity()).setup();
		TordenoEditText text = find(entry.get().getWindow().getDecorView(), TordenoEditText.class);
		assertEquals("123", text.getText().toString());
		assertEquals(3, text.getSelectionEnd());
		TextView title = (TextView)((ViewGroup)text.getParent()).getChildAt(0);
		assertEquals("Bet 100%", title.getText().toString());
		assertEquals(60f, title.getTextSize(), 0f);
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(entry.get().isFinishing());
		// The result is checked only after the entry activity pauses, the point by which it must
		// have reached the engine.
		entry.pause();
		assertEquals(asList("onTordenoEditTextResult(123)"), Game.calls("onTordenoEditTextResult"));
	}

	/**
	 * Depth-first search of the view tree that returns the first view of the given type, or null
	 * when none matches.
	 */
	private static <T> T find(android.view.View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void savedDataRoundTripsAndOutlivesTheActivity() {
		Slots2 a = Game.start().activity;
		a.SaveData_WriteInt("coins", 1500);
		a.SaveData_WriteFloat("volume", 0.5f);
		a.SaveData_WriteString("name", "Ann");
		a.SaveData_WriteBool("sound", false);
		a.SetHasPurchasedAnything();
		// A second start builds a new activity on the same application, so the values must come
		// back from storage, not from the first activity's fields.
		Slots2 b = Game.start().activity;
		assertEquals(1500, b.SaveData_ReadInt("coins", 0));
		assertEquals(0.5f, b.SaveData_ReadFloat("volume", 1f), 0f);
		assertEquals("Ann", b.SaveData_ReadString("name"));
		assertFalse(b.SaveData_ReadBool("sound", true));
		// An unknown string key reads as empty, not null.
		assertEquals("", b.SaveData_ReadString("unknown"));
		assertTrue(b.GetHasPurchasedAnything());
	}

	@Test
	public void coinLimitAlarmFiresTheNotification() throws Exception {
		Slots2 a = Game.start().activity;
		ShadowAlarmManager alarms = shadowOf((AlarmManager)a.getSystemService(Context.ALARM_SERVICE));
		// The tagged form schedules an RTC wakeup alarm at the given time, with an action made of
		// the package name and the tag.
		a.SetAlarm(a, GoldLimitReacherReceiver.class, "goldlimit", 123456789L);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(123456789L, alarm.getTriggerAtMs());
		assertEquals("com.tordeno.dev.slots2.goldlimit", shadowOf(alarm.operation).getSavedIntent().getAction());
		// Sending the pending intent runs the receiver, which posts notification 1 once the queue
		// drains.
		alarm.operation.send();
		Game.idle();
		NotificationManager notifications = (NotificationManager)a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification coins = shadowOf(notifications).getNotification(1);
		assertEquals("Your coin limit has been reached", shadowOf(coins).getContentText());
		assertEquals(R.drawable.notificationicon, coins.getSmallIcon().getResId());

		a.SetAlarm(a, new Intent(a, GoldLimitReacherReceiver.class), 5L);
		// Cancelling by class alone removes the untagged alarm and leaves the tagged one, so only
		// the call with the same tag empties the list.
		a.CancelAlarm(a, GoldLimitReacherReceiver.class);
		assertEquals(1, alarms.getScheduledAlarms().size());
		a.CancelAlarm(a, GoldLimitReacherReceiver.class, "goldlimit");
		assertEquals(0, alarms.getScheduledAlarms().size());

		RazorNativeActivity.ShowNotification(a, Slots2.class, 4, "Bonus", "Free spins", R.drawable.notificationicon);
		assertEquals("Free spins", shadowOf(shadowOf(notifications).getNotification(4)).getContentText());
	}
}
