import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tordeno.dev.raz0r.Raz0rView;
import com.tordeno.dev.raz0r.RazorNativeActivity;
import com.tordeno.dev.slots2.Slots2;

import libapp.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the Android device that hosts the game (Robolectric plays it): the README's start.
 * It launches Slots2 as the launcher does, plays the GL thread on its Raz0rView for a few frames,
 * passes one touch and a back key, closes the game, and prints the Android log and the engine
 * stand-in's record.
 */
@RunWith(RobolectricTestRunner.class)
public class Slots2Host {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ActivityController<Slots2> game = Robolectric.buildActivity(Slots2.class).create().start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();

		Raz0rView view = (Raz0rView)RazorNativeActivity.framelayout.getChildAt(0);
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		// Frames run on the test thread here, with the main looper idled after each, whereas on a
		// device a GL thread would call these renderer methods.
		for (int frame = 0; frame < 3; frame++) {
			view.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		game.pause().stop().destroy();

		System.out.println("---- engine stand-in's record ----");
		for (String call : EngineRecord.calls()) System.out.println(call);
	}
}
