/*
 * Every step runs on Robolectric's paused main looper, so startup moves forward only when idle
 * advances its clock. runUntil limits that to 100 steps and does not fail when the stage is never
 * reached, so callers that care must check InitGate themselves.
 */
package com.drarino.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.opera.BaseOpera;
import com.opera.common.InitGate;
import com.opera.common.InitStage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/**
 * Does the host's part of starting the app: Android creating DrarinoActivity with an intent and
 * driving it to resumed, the window system creating the engine view's surface, and time passing
 * on the main thread until startup settles.
 */
public final class AppHost {
	private AppHost() {
	}

	/**
	 * setup() runs create, start, post-create and resume and makes the activity visible before the
	 * surface is faked.
	 */
	public static ActivityController<DrarinoActivity> start(Intent intent) {
		return showSurface(Robolectric.buildActivity(DrarinoActivity.class, intent).setup());
	}

	/** The window system's part for an activity already resumed: its engine view's surface appears. */
	public static ActivityController<DrarinoActivity> showSurface(ActivityController<DrarinoActivity> controller) {
		BaseOpera opera = controller.get();
		// Without an engine view there is no surface to create, but the wait for the splash stage
		// still runs.
		if (opera.getEngine() != null) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(opera.getEngine()).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				// Each callback the engine view registered gets surfaceCreated before the single
				// surfaceChanged, which is the order the platform uses.
				callback.surfaceCreated(holder);
			}
			holder.emitSurfaceChanged(1, opera.getEngine().getWidth(), opera.getEngine().getHeight());
		}
		runUntil(InitStage.AFTER_SPLASH_FINISHED);
		return controller;
	}

	/** Lets main-thread time pass (and background work finish) until the stage or 10 s. */
	public static void runUntil(InitStage stage) {
		for (int i = 0; i < 100 && !InitGate.isReady(stage); i++) {
			idle(100);
		}
		// One more step after the stage is ready, or after the 100 steps run out, lets work posted
		// just as the stage was reached run too.
		idle(100);
	}

	public static void idle(long millis) {
		// idleFor advances the main looper's clock by the given span and runs every task that
		// falls due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			// The short real sleep lets background threads make progress between looper steps, and
			// an interrupt is flagged again so callers can still see it.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
