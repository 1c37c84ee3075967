/*
 * Builds a fresh Slots2 activity for each test after resetting the engine record and the static
 * fields the activity keeps across instances: advertController, AmazonStore and iapPurchases.
 * Tests then pump the main looper with idle, run a GL frame with frame, and read or wait for the
 * engine calls, which are recorded in order.
 */
package com.tordeno.dev.raz0r;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import com.tordeno.dev.slots2.Slots2;

import libapp.EngineRecord;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts Slots2 as Android does, with Robolectric as the host on a device with a rotation sensor
 * and a device id, plays the GL thread, and reads the engine stand-in's record.
 */
final class Game {
	final ActivityController<Slots2> controller;
	final Slots2 activity;
	final Raz0rView view;

	private Game(boolean withDeviceId) {
		EngineRecord.clear();
		RazorNativeActivity.advertController = new AdvertController();
		RazorNativeActivity.AmazonStore = null;
		RazorNativeActivity.iapPurchases = null;
		Context app = RuntimeEnvironment.getApplication();
		// The sensor is registered before setup so it exists when the activity starts; InputTest
		// sends its readings through this sensor.
		shadowOf((SensorManager)app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		// A null ANDROID_ID is how startWithoutDeviceId produces a device with no id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, withDeviceId ? "5f1c0de5b0a7d3e9" : null);
		controller = Robolectric.buildActivity(Slots2.class).setup();
		activity = controller.get();
		// The GL view is the first child of the shared frame layout.
		view = (Raz0rView)RazorNativeActivity.framelayout.getChildAt(0);
	}

	static Game start() { return new Game(true); }
	static Game startWithoutDeviceId() { return new Game(false); }

	/** One frame of the GL thread, then the UI thread's queue. */
	Game frame() {
		view.onDrawFrame(null);
		idle();
		return this;
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	static List<String> calls() { return Arrays.asList(EngineRecord.calls()); }

	/** The recorded calls whose name is given, in order. */
	static List<String> calls(String name) {
		List<String> found = new ArrayList<String>();
		// Matching the name plus an opening parenthesis keeps a name such as "onIAP_Buy" from also
		// picking up "onIAP_BuyError" calls.
		for (String call : calls()) if (call.startsWith(name + "(")) found.add(call);
		return found;
	}

	/** Waits for a worker thread to bring the engine count calls of name, idling the UI thread. */
	static List<String> await(String name, int count) throws InterruptedException {
		// Polls at most 500 times at 10 ms, about five seconds in all. It returns whatever it has
		// even if count was not reached, so callers must check the list.
		for (int i = 0; i < 500 && calls(name).size() < count; i++) {
			Thread.sleep(10);
			idle();
		}
		return calls(name);
	}
}
