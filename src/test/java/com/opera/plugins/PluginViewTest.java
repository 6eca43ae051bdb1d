/*
 * Drives a plugin's life through PluginNatives as the engine would. It creates and places the view
 * with zoom, asks for a video surface from another thread, and routes input. It then checks the
 * wake lock, goes fullscreen and back, detaches and reattaches on pause and resume, and removes
 * the plugin. A removal racing with a focus call follows. RecordingPluginNatives collects what the
 * engine receives, and that list is compared in order once. The second test checks that
 * EglHelper.supportsExternalImage leaves the caller's EGL context current.
 */
package com.opera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.common.EglHelper;
import com.opera.core.bridge.PluginNatives;

import engine.RecordingPluginNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingPluginNatives.class)
public class PluginViewTest {
	@Test
	public void engineShowsAPluginViewPlacesItRoutesInputTakesItFullscreenAndRemovesIt() throws Exception {
		ActivityController<DrarinoActivity> controller = AppHost.start(new Intent(Intent.ACTION_MAIN));
		DrarinoActivity app = controller.get();
		// With no plugin directories, an empty string comes back.
		assertEquals("", PluginNatives.getPluginDirectories());
		OperaPluginManager plugins = OperaPluginManager.getInstance(null);
		ViewGroup group = OperaPluginSurfacesGroup.getInstance();
		View view = new View(app);

		// Creates plugin 41 in window 2 with this view.
		PluginNatives.createPluginView(2, 41, null, view, 1, 10, 20, 100, 50, true, 1, 100, 50, 1);
		GogiWindowPosition position = new GogiWindowPosition();
		position.windowId = 2;
		position.x = 5;
		position.y = 7;
		position.zoom = 32;
		// Bounds are the window offset plus the view's place and size, doubled at this zoom: 5 +
		// 10 × 2 = 25, 7 + 20 × 2 = 47, width 100 × 2, height 50 × 2.
		assertEquals(new Rect(25, 47, 225, 147), plugins.updateWindowPosition(position).getBounds());
		// The layout is applied on the main looper, so it must idle before the view is in the
		// group.
		AppHost.idle(10);
		assertSame(group, view.getParent());
		assertEquals(200, view.getLayoutParams().width);

		// The engine asks for a video surface inside the plugin from its own thread; the window system creates it
		PluginNatives.setPluginBounds(41, 10, 5, 60, 45);
		Thread engine = new Thread(() -> PluginNatives.getPluginSurface(41));
		engine.start();
		// Waits up to 50 × 100 ms for the video surface to become the group's first child.
		for (int i = 0; i < 50 && !(group.getChildAt(0) instanceof OperaPluginVideoSurface); i++) {
			AppHost.idle(100);
		}
		SurfaceView video = (SurfaceView) group.getChildAt(0);
		// With left 10, top 5, right 60 and bottom 45, doubled: width (60 − 10) × 2 = 100, height
		// (45 − 5) × 2 = 80, left margin 25 + 10 × 2 = 45.
		assertEquals(Arrays.asList(100, 80, 45), Arrays.asList(video.getLayoutParams().width, video.getLayoutParams().height,
				((RelativeLayout.LayoutParams) video.getLayoutParams()).leftMargin));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		// Firing surfaceCreated by hand stands for the window system; only then can
		// getPluginSurface return, and the engine thread must end within 2 s.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		engine.join(2000);
		assertFalse(engine.isAlive());
		assertSame(video, plugins.findPlugin(41, 0).surface.videoSurface);

		PluginNatives.setPluginOrientation(41, 1);
		// A clip region covering everything keeps the touch point from being clipped out.
		plugins.setClipRegion(new Region(0, 0, 1000, 1000));
		long now = SystemClock.uptimeMillis();
		// Input to the engine view reaches the focused plugin first.
		assertTrue(app.getEngine().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 45, 67, 0)));
		assertTrue(app.getEngine().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// Z-order 1 takes a wake lock, and 0 releases it.
		PluginNatives.setPluginZOrder(41, 1);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		PluginNatives.setPluginZOrder(41, 0);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// After 1100 ms of idling, the plugin is in fullscreen with its view in a
		// FullscreenTouchLayout; Back leaves fullscreen and puts the view back in the group.
		PluginNatives.destroyPlugin(41);
		AppHost.idle(1100);
		assertEquals(FullScreenState.FULLSCREEN_READY, getState(plugins));
		assertTrue(view.getParent() instanceof FullscreenTouchLayout);
		assertTrue(plugins.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AppHost.idle(10);
		assertEquals(FullScreenState.NO_FULLSCREEN, getState(plugins));
		assertSame(group, view.getParent());

		// Pausing detaches the view; resuming and regaining window focus reattach it after a
		// delay.
		controller.pause();
		AppHost.idle(10);
		assertNull(view.getParent());
		controller.resume().windowFocusChanged(true);
		AppHost.idle(1100);
		assertSame(group, view.getParent());

		// Hiding removes both the view and the plugin.
		PluginNatives.hidePlugin(41);
		AppHost.idle(10);
		assertNull(view.getParent());
		assertNull(plugins.findPlugin(41, 0));
		// These are all the engine calls, in this order, from the steps above.
		assertEquals(Arrays.asList("touch:41:20,30,0", "key:41:0,29", "stopped:41", "pause:41:true", "pause:41:false"),
				RecordingPluginNatives.calls);

		// The engine removes a fullscreen plugin on one thread while it focuses it on another; the
		// removal is held at leaving fullscreen until the focus waits too, and both finish.
		PluginNatives.createPluginView(2, 42, null, new View(app), 1, 10, 20, 100, 50, true, 1, 100, 50, 1);
		PluginNatives.destroyPlugin(42);
		AppHost.idle(1100);
		Thread remove = new Thread(() -> PluginNatives.hidePlugin(42));
		Thread focus = new Thread(() -> PluginNatives.setPluginOrientation(42, 1));
		// Holding the plugin manager's lock while starting each thread waits until that thread is
		// blocked on it, so both are waiting at once before either runs.
		synchronized (plugins) {
			for (Thread thread : new Thread[] {remove, focus}) {
				thread.setDaemon(true);
				thread.start();
				while (thread.isAlive() && thread.getState() != Thread.State.BLOCKED) {
					Thread.sleep(1);
				}
			}
		}
		remove.join(5000);
		focus.join(5000);
		// Both must finish within 5 s; being daemons, a hung thread does not keep the JVM alive.
		assertFalse(remove.isAlive() || focus.isAlive());
		assertNull(plugins.findPlugin(42, 0));
	}

	@Test
	public void theExternalImageProbeLeavesTheCallersContextCurrent() throws Exception {
		EglHelper caller = new EglHelper();
		caller.initDisplay();
		caller.createContext();
		caller.createSurface();
		caller.makeCurrent();
		EGL10 egl = (EGL10) EGLContext.getEGL();
		// The caller's context, current before the probe runs.
		EGLContext context = egl.eglGetCurrentContext();
		EglHelper.supportsExternalImage();
		EGLContext after = egl.eglGetCurrentContext();
		caller.releaseCurrent();
		assertSame(context, after);
	}

	private static FullScreenState getState(OperaPluginManager plugins) {
		// Reads the manager's private fullScreenState field by reflection.
		return org.robolectric.util.ReflectionHelpers.getField(plugins, "fullScreenState");
	}
}
