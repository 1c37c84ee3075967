/*
 * Checks how input reaches the engine. Touch events split into one NativeTouchEvent per pointer,
 * and releasing back or menu becomes HardwareBackButtonPressed. A back press goes first to an
 * advert that is showing. Rotation vector readings feed the Gyro getters only while the activity
 * is listening.
 */
package com.tordeno.dev.raz0r;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	@Test
	public void eachPointerOfATouchReachesTheEngineAndOnlyTheLastIsMarkedLast() {
		Game game = Game.start();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 3;
		ids[1].id = 5;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 10; at[0].y = 20; at[1].x = 30; at[1].y = 40;
		// A two-pointer move with ids 3 and 5; each call is expected as id, x, y, action code and
		// a flag for the last pointer, where 2 is ACTION_MOVE.
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		assertTrue(game.view.onTouchEvent(move));
		assertEquals(asList("NativeTouchEvent(3,10,20,2,false)", "NativeTouchEvent(5,30,40,2,true)"), Game.calls("NativeTouchEvent"));
		// For ACTION_POINTER_DOWN with pointer index 1 in the upper bits, the masked code 5 goes
		// only to that pointer's call, and pointer 3 keeps the move code 2.
		MotionEvent secondDown = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		assertTrue(game.view.onTouchEvent(secondDown));
		assertEquals(asList("NativeTouchEvent(3,10,20,2,false)", "NativeTouchEvent(5,30,40,5,true)"), Game.calls("NativeTouchEvent").subList(2, 4));
	}

	@Test
	public void backAndMenuKeysGoToTheEngineAndBackPressIsOfferedToAdvertsFirst() {
		Game game = Game.start();
		assertTrue(game.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(game.activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		// The volume key is a control case: only the two handled keys add a call, which gives a
		// count of 2.
		game.activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(2, Game.calls("HardwareBackButtonPressed").size());

		game.activity.Adverts_CacheAd("ChartBoost");
		Game.idle();
		game.activity.Adverts_ShowAd("ChartBoost");
		// Only one task runs, so the advert is showing when back is pressed. The first press is
		// taken by the advert, and only the second reaches the activity and finishes it.
		ShadowLooper.runMainLooperOneTask();
		game.activity.onBackPressed();
		assertFalse(game.activity.isFinishing());
		game.activity.onBackPressed();
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void rotationSensorReadingsAreKeptWhileResumed() {
		Game game = Game.start();
		assertFalse(game.activity.Gyro_GetGood());
		SensorManager manager = (SensorManager)game.activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(manager);
		Sensor rotation = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] { 0.1f, 0.2f, 0.3f }).build());
		assertTrue(game.activity.Gyro_GetGood());
		assertEquals(0.3f, game.activity.Gyro_GetZ(), 0f);
		assertEquals(0.2f, game.activity.Gyro_GetY(), 0f);
		assertEquals(0.1f, game.activity.Gyro_GetX(), 0f);
		// After pause the activity is no longer a sensor listener, so its readings stop updating.
		game.controller.pause();
		assertFalse(sensors.hasListener(game.activity));
	}
}
