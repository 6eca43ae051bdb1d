/*
 * Main activity that drives browser startup and the native engine's lifecycle. onCreate builds the
 * surface view and layout, starts PreInitTask and queues BreamInitRunnable on the init gate. After
 * the splash is hidden, startBream replays the launch intent and starts AfterSplashTask. onPause
 * schedules a stop 15 seconds later and onStop stops at once, while onStart and onResume cancel
 * that pending stop and restart the engine. After a link error, nativeFailed makes most lifecycle
 * callbacks skip native work.
 */
package com.opera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.opera.bream.BreamManager;
import com.opera.bream.BreamRuntime;
import com.opera.bream.BreamSurfaceView;
import com.opera.bream.IntentHandler;
import com.opera.bream.LayoutIds;
import com.opera.bream.MiscResourceIds;
import com.opera.bream.PluginSurfaceView;
import com.opera.bream.jni.NativeBridge;
import com.opera.bream.jni.CoreBridge;
import com.opera.bream.jni.Util;
import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;
import com.opera.common.InitStage;
import com.opera.common.KeyboardManager;
import com.opera.common.OperaException;
import com.opera.common.SdkCompat;
import com.opera.common.SelectionDialog;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.common.logging.SystemBridge;
import com.opera.core.LifecycleComponent;
import com.opera.core.SensorWrapper;
import com.opera.core.bridge.DeviceNatives;
import com.opera.core.camera.PhotoCapture;
import com.opera.core.camera.PreviewSurface;
import com.opera.crashhandler.CrashExceptionHandler;
import com.opera.crashhandler.CrashHandler;
import com.opera.crashhandler.CrashInfo;
import com.opera.plugins.MediaButtonIntentHandler;
import com.opera.plugins.OperaPluginManager;
import com.opera.plugins.OperaPluginSurfacesGroup;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class BaseOpera extends Activity {
	/**
	 * Only an activity that passed the single-instance check in onCreate sets this, and onDestroy
	 * compares against it to tell that activity apart.
	 */
	private static BaseOpera instance = null;

	/**
	 * Static, and set by dismissSplash. While it is false, pause and stop skip the native suspend
	 * calls and startOpera only records a status.
	 */
	private static boolean started = false;

	/**
	 * Becomes null once SplashHideRunnable removes the view, which makes any later hide attempt do
	 * nothing.
	 */
	View splashView = null;

	BreamSurfaceView breamView = null;

	boolean hardKeyboard = false;

	/**
	 * Goes NOT_STARTED to RUNNING in AfterSplashTask, then to SHOULD_STOP in stopOpera and to
	 * STOPPED in ShutdownRunnable, and back to RUNNING in startOpera.
	 */
	OperaState state = OperaState.OPERA_STATE_NOT_STARTED;

	private volatile boolean windowFocused = false;

	/**
	 * True from stopOpera until the next startOpera. It starts false, so the first onStart only
	 * cancels the pending stop.
	 */
	private boolean stopped = false;

	private boolean nativeFailed = false;

	ScreenStateReceiver screenStateReceiver = null;

	/**
	 * Set once onNewIntent passes an intent to IntentHandler, so that startBream does not replay
	 * the launch intent.
	 */
	private boolean intentHandled = false;

	public static BaseOpera getInstance() {
		return instance;
	}

	public final BreamSurfaceView getEngine() {
		return breamView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AndroidVersion.init();
		CrashInfo.setStatus("Creating");
		CrashHandler.setAppContext(this);
		Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(
				Thread.getDefaultUncaughtExceptionHandler()));
		super.onCreate(savedInstanceState);
		// A registered activity means an earlier instance is still alive in this process. This one
		// finishes without touching shared state, and its onDestroy then sees instance != this.
		if (AppHelper.getActivity() != null) {
			LogCategory.JAVA
					.log(LogLevel.WARNING,
							"Previous process did not exit, finishing activity...");
			finish();
			return;
		}
		AppHelper.setMainThreadId(Thread.currentThread().getId());
		instance = this;
		AppHelper.setActivity(this);

		setRequestedOrientation(AppHelper.getScreenOrientation());
		try {
			// API levels from Honeycomb up to, but not including, Jelly Bean get the
			// PluginSurfaceView subclass; all others get the plain view.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
				breamView = new PluginSurfaceView(this);
			} else {
				breamView = new BreamSurfaceView(this);
			}
			setContentView(LayoutIds.layoutResId);
			splashView = findViewById(MiscResourceIds.splashViewId);
			// Below Honeycomb, the camera preview surface is attached to the plugin surfaces group
			// before the engine view is added.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				PreviewSurface.getInstance(this).attachTo(
						OperaPluginSurfacesGroup.getInstance());
			}
			OperaPluginSurfacesGroup.getInstance().addView(breamView);
		} catch (Throwable t) {
			// There is no return after the handler, so startup still goes on to PreInitTask below.
			handleException(t);
		}

		new PreInitTask(this).execute(new Void[0]);

		AppHelper.getStockUserAgent();
		// BreamInitRunnable is queued to run once PRE_INIT_FINISHED is marked, which PreInitTask
		// does in the background.
		AppHelper.getInitGate().runWhenReady(new BreamInitRunnable(this),
				InitStage.PRE_INIT_FINISHED);

		AppHelper.getInitGate().markReady(InitStage.ACTIVITY_CREATED);
	}

	public static boolean isStarted() {
		return started;
	}

	/**
	 * Hides the splash after 50 ms through SplashHideRunnable, which in turn schedules startBream.
	 * started becomes true at once, before the hide runs.
	 */
	public final void dismissSplash() {
		if (splashView != null) {
			splashView.postDelayed(new SplashHideRunnable(this), 50L);
		}
		started = true;
	}

	/**
	 * Called from SplashFinishRunnable once the splash is removed. The launch intent is delivered
	 * here only if onNewIntent has not already handled one.
	 */
	public final void startBream() {
		AppHelper.getInitGate().markReady(
				InitStage.CAMERA_PREVIEW_SURFACE_ATTACHED_IF_NEEDED);

		IntentHandler.getInstance().flushPending();

		BaseOpera opera = (BaseOpera) AppHelper.getActivity();
		Intent intent = opera.getIntent();
		if ((intent != null) && !opera.intentHandled) {
			opera.onNewIntent(intent);
		}

		BreamManager.getInstance().registerComponents();
		new AfterSplashTask(this).execute(new Void[0]);
	}

	/**
	 * An OperaException finishes the activity, and an UnsatisfiedLinkError sets nativeFailed and
	 * shows the link error screen. Any other throwable is ignored.
	 */
	public final void handleException(Throwable t) {
		if ((t instanceof OperaException)) {
			LogCategory.DEFAULT.log(LogLevel.ERROR,
					"FATAL EXCEPTION in onCreate: " + t.getMessage());

			finish();
		}

		if ((t instanceof UnsatisfiedLinkError)) {
			nativeFailed = true;
			AppHelper.showLinkErrorScreen((UnsatisfiedLinkError) t);
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown ends by killing the process. No native state outlives the activity, and the
		// next launch starts with an empty AppHelper, as the check in onCreate expects.
		// An activity that finished in onCreate because another one was registered leaves that
		// one and the process running.
		if (instance != this) {
			super.onDestroy();
			return;
		}
		CrashInfo.setStatus("Destroying");
		// The receiver is registered only once native init got that far.
		if (screenStateReceiver != null)
			unregisterReceiver(screenStateReceiver);
		BreamManager.getInstance().notifyStop();
		super.onDestroy();
		if (!nativeFailed) {
			CoreBridge.shutdown();
			DeviceNatives.b();
			SystemBridge.a();
			CoreBridge.b();
		}
		Process.killProcess(Process.myPid());
	}

	public final void setWindowFocused(boolean focused) {
		windowFocused = focused;
	}

	public final boolean isWindowFocused() {
		return windowFocused;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			int flags = intent.getFlags();
			// Intents relaunched from the recents list are skipped, so an old intent is not
			// handled again.
			if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
				if (intent.getAction() != null) {
					intent.getAction().equals(
							"com.drarino.mobile.intent.action.NativeDebugger");
				}
				IntentHandler.getInstance().handleIntent(intent);
				intentHandled = true;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (!nativeFailed) {
			Util.b();
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		CrashInfo.setStatus("Pausing");
		super.onPause();
		if (!nativeFailed) {
			// Native pause runs only after startup completed and only when the activity is not
			// finishing.
			if (started) {
				if (!isFinishing()) {
					Util.c();
				}

			}

			MediaButtonIntentHandler.getInstance(this).unregister();

			OperaPluginManager.getInstance(this).handleOnPause();

			CrashInfo.setStatus("Paused");

			PhotoCapture.suspend();

			SensorWrapper.unregisterAll();

			// The full stop is deferred for 15 seconds; onResume and onStart cancel it, so a
			// shorter pause does not reach stopOpera.
			AppHelper.postToUiDelayed(stopRunnable, 15000L);
		}
	}

	@Override
	protected void onResume() {
		if (nativeFailed) {
			super.onResume();
			return;
		}
		AppHelper.cancelUi(stopRunnable);
		// A stop that fired during a pause is undone here, because a paused-only activity gets
		// onResume without onStart.
		if (stopped) {
			startOpera();
		}

		CrashInfo.setStatus("Resuming");

		super.onResume();
		// Plugins resume here only if the window already has focus; otherwise onWindowFocusChanged
		// resumes them when focus arrives.
		if (hasWindowFocus()) {
			OperaPluginManager.getInstance(this).handleOnResume();
		}

		MediaButtonIntentHandler.getInstance(this).register();

		CrashInfo.setStatus("Running");

		PhotoCapture.resume();

		SensorWrapper.registerAll();
		if (AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO)) {
			SdkCompat.apply();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!nativeFailed) {
			if (hasFocus)
				OperaPluginManager.getInstance(this).handleOnResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!nativeFailed) {
			startOpera();
		}
	}

	Runnable stopRunnable = new DeferredStopRunnable(this);

	/**
	 * Does nothing when already stopped. After startup it sets SHOULD_STOP and posts
	 * ShutdownRunnable, which moves to STOPPED only if no restart has reset the state first.
	 */
	public final void stopOpera() {
		if (!stopped) {
			AppHelper.cancelUi(stopRunnable);
			CrashInfo.setStatus("Stopping");
			if (started) {
				if (!isFinishing()) {
					state = OperaState.OPERA_STATE_SHOULD_STOP;
					AppHelper.postToUi(new ShutdownRunnable(this));

					LifecycleComponent.stopAll();
				}
			}
			SelectionDialog.getInstance().dismiss();
			CrashInfo.setStatus("Stopped");
			stopped = true;
		}
	}

	/**
	 * Acts only when stopped. If the engine reached STOPPED, the manager, session thread and
	 * native side are resumed before the state returns to RUNNING; a SHOULD_STOP that was never
	 * carried out is simply flipped back.
	 */
	private void startOpera() {
		AppHelper.cancelUi(stopRunnable);
		if (stopped) {
			if (started) {
				CrashInfo.setStatus("Restarting");
			} else {
				CrashInfo.setStatus("Starting");
			}
			if (started) {
				if (state == OperaState.OPERA_STATE_STOPPED) {
					BreamManager.getInstance().resume();
					BreamRuntime.getInstance().getSession().resumeThread();
					NativeBridge.f();
				}
				state = OperaState.OPERA_STATE_RUNNING;

				LifecycleComponent.startAll();

				CrashInfo.setStatus("Restarted");
			} else {
				CrashInfo.setStatus("Started");
			}
			stopped = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!nativeFailed) {
			stopOpera();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Selection dialog results are processed only on RESULT_OK, and only when a root view
		// exists.
		if ((requestCode == SelectionDialog.getInstance().getRequestCode())
				&& (resultCode == RESULT_OK)
				&& (AppHelper.getRootView() != null)) {
			SelectionDialog.getInstance().processResult(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		if (!nativeFailed) {
			// True when a hard keyboard is there to type on, as setHardKeyboard takes it: the
			// configuration shows it exposed (1, HARDKEYBOARDHIDDEN_NO) or, once started, native
			// says so. Native is not queried before startup.
			hardKeyboard = (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
					|| ((started) && (Util.e()));

			if (AppHelper.getRootView() != null)
				KeyboardManager.getInstance().setHardKeyboard(hardKeyboard,
						configuration.orientation);
		}
		super.onConfigurationChanged(configuration);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppHelper.getMemoryMonitor().signalHardOom();
	}

	/**
	 * Walks the tree depth first, so children are handled before their directory. A null listing
	 * is skipped and a missing path does nothing.
	 */
	void restrictPermissionsRecursive(File dir) throws IOException {
		LogCategory.DEFAULT.log(LogLevel.DEBUG,
				"restrictPermissionsRecursive()" + dir.getCanonicalPath());
		if (dir.exists()) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						restrictPermissionsRecursive(new File(dir,
								children[i]));
					}
				}
			}
			DeviceNatives.a(dir.getAbsolutePath(), 448);
		}
	}

	static void addExistingDir(Vector dirs, File dir) {
		if (dir.exists())
			dirs.add(dir);
	}
}
