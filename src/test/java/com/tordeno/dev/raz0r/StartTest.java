/*
 * Checks under Robolectric how RazorNativeActivity drives the native engine, by comparing the
 * engine calls it records, in order, with expected strings. The first test follows start-up: the
 * create, start and resume calls, a boot logo over the GL view until the first frame,
 * initialisation at the view's own size, a GL reload, and then the lifecycle calls. The other
 * tests cover the GL-thread runnable queue, the file paths used when there is no expansion file,
 * and the Play services state, which is read again on every resume.
 */
package com.tordeno.dev.raz0r;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.tordeno.dev.slots2.R;

import libapp.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsBootImageUntilFirstFrameThenTicksAndForwardsLifecycle() {
		Game game = Game.start();
		assertEquals(asList("NativeCreate(Slots2)", "NativeOnStart(Slots2)", "NativeOnResume(Slots2)"), Game.calls());
		// Child 1 of the static frame layout is the boot image that sits over the GL view at child
		// 0; until the first frame it must show the logo drawable.
		ImageView boot = (ImageView)RazorNativeActivity.framelayout.getChildAt(1);
		assertEquals(R.drawable.logo, shadowOf(boot.getDrawable()).getCreatedFromResId());
		assertTrue(game.activity.Adverts_IsSupported("ChartBoost") && game.activity.Adverts_IsSupported("AppLovin"));

		// The engine is not initialised before the first frame, so this size change is not
		// forwarded to it.
		game.view.onSurfaceChanged(null, 320, 470);
		assertTrue(Game.calls("NativeSurfaceChanged").isEmpty());
		// The first frame removes the boot image and calls NativeInit with the view's own width
		// and height, not the 320x470 passed above; the two frames give two NativeTick calls.
		game.frame().frame();
		assertFalse(RazorNativeActivity.framelayout.getChildAt(1) instanceof ImageView);
		String size = game.view.getWidth() + "," + game.view.getHeight();
		assertEquals(asList("NativeInit(" + size + ",Slots2)"), Game.calls("NativeInit"));
		assertEquals(2, Game.calls("NativeTick").size());

		// A second onSurfaceCreated after initialisation brings NativeReloadGL at the initialised
		// size, and from then on size changes such as 200x100 are forwarded.
		game.view.onSurfaceCreated(null, null);
		game.view.onSurfaceChanged(null, 200, 100);
		assertEquals(asList("NativeReloadGL(" + size + ")"), Game.calls("NativeReloadGL"));
		assertEquals(asList("NativeSurfaceChanged(200,100)"), Game.calls("NativeSurfaceChanged"));
		// Clearing the record leaves only the lifecycle calls below to compare; restart is
		// expected to give NativeOnRestart and then NativeOnStart.
		EngineRecord.clear();
		game.controller.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals(asList("NativeOnPause(Slots2)", "NativeOnStop(Slots2)", "NativeOnRestart(Slots2)", "NativeOnStart(Slots2)",
				"NativeOnResume(Slots2)", "NativeOnPause(Slots2)", "NativeOnStop(Slots2)", "NativeDestroy(Slots2)"), Game.calls());
	}

	@Test
	public void glRunnablesRunOnceInOrderAndJobsTheyQueueWaitForTheNextRun() {
		final RazorNativeActivity a = Game.start().activity;
		final List<String> ran = new ArrayList<String>();
		// The first runnable queues another while it runs. RunAllGLRunnables runs only what was
		// queued before it began, so "queued by first" waits for a later run and then runs just
		// once.
		a.RunOnGLThread(() -> { ran.add("first"); a.RunOnGLThread(() -> ran.add("queued by first")); });
		a.RunOnGLThread(() -> ran.add("second"));
		a.RunAllGLRunnables();
		assertEquals(asList("first", "second"), ran);
		a.RunAllGLRunnables();
		a.RunAllGLRunnables();
		assertEquals(asList("first", "second", "queued by first"), ran);
	}

	@Test
	public void filesFallBackToTheApkWithoutExpansionFile() {
		RazorNativeActivity a = Game.start().activity;
		// With no expansion file, the app root is the APK's own path and there is nothing to
		// download.
		assertEquals(a.getPackageResourcePath(), a.RZFile_AppRootFolder());
		assertFalse(a.CheckForExpansionFileDownload());
		assertEquals(a.getFilesDir().getAbsolutePath(), a.RZFile_GetFilesDir());
		assertEquals(a.getCacheDir().getAbsolutePath(), a.RZFile_GetCacheDir());
		assertEquals(a.getExternalCacheDir().getAbsolutePath(), a.RZFile_GetExternalCacheDir());
	}

	@Test
	public void playServicesStateIsReadOnEveryResume() {
		Game game = Game.start();
		// The state is read on resume, so each change to the installed package shows only after a
		// pause and resume: 1 with no package, 3 when it is disabled and 0 when it is enabled.
		assertEquals(1, game.activity.GooglePlus_GetServiceState());
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		gms.applicationInfo.enabled = false;
		shadowOf(game.activity.getPackageManager()).installPackage(gms);
		game.controller.pause().resume();
		assertEquals(3, game.activity.GooglePlus_GetServiceState());
		gms.applicationInfo.enabled = true;
		shadowOf(game.activity.getPackageManager()).installPackage(gms);
		game.controller.pause().resume();
		assertEquals(0, game.activity.GooglePlus_GetServiceState());
	}
}
