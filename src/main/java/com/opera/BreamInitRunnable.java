/*
 * Runs the main native initialisation once the init gate allows it, marking NATIVE_LIBS_LOADED,
 * NATIVE_APP_INITED, LOGS_INITED and BREAM_STARTED in that order as each phase completes. It
 * creates the engine session, loads the bream and core libraries, copies the listed assets through
 * the two validators, and starts the session. It then wires keyboard, shortcut and screen-state
 * handling into the activity before passing the surface view to the engine. Any throwable ends the
 * sequence in handleException, so the stages after it stay unmarked.
 */
package com.opera;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.opera.bream.BreamInputHandler;
import com.opera.bream.BreamManager;
import com.opera.bream.BreamRuntime;
import com.opera.bream.PluginCheck;
import com.opera.bream.jni.EngineBridge;
import com.opera.bream.jni.CoreBridge;
import com.opera.bream.jni.NativeLibraries;
import com.opera.bream.jni.Util;
import com.opera.common.AppHelper;
import com.opera.common.AssetExtractor;
import com.opera.common.HomescreenShortcuts;
import com.opera.common.InitStage;
import com.opera.common.KeyboardManager;
import com.opera.common.OperaException;
import com.opera.common.logging.SystemBridge;
import com.opera.core.bridge.DeviceNatives;
import com.opera.plugins.OperaPluginManager;

import java.io.File;

final class BreamInitRunnable implements Runnable {
	final BaseOpera opera;

	BreamInitRunnable(BaseOpera opera) {
		this.opera = opera;
	}

	@Override
	public final void run() {
		try {
			BreamRuntime.getInstance().createSession();
			BreamManager.getInstance().initFileSystem();
			AppHelper.getInitGate().markReady(InitStage.NATIVE_LIBS_LOADED);

			opera.getIntent();
			BreamManager.getInstance().initApp();
			AppHelper.getInitGate().markReady(InitStage.NATIVE_APP_INITED);

			OperaException.throwIfError(EngineBridge.d(),
					"breamThreadInit()");

			AssetExtractor extractor = new AssetExtractor();
			File apk = new File(opera.getApplication()
					.getPackageResourcePath());
			NativeLibraries.load("bream");
			NativeLibraries.load("core");
			NativeLibraries.setBuildTime(apk.lastModified());
			// An upgrade is a version change with a saved, non-zero previous version code. Only
			// then are assets copied into dataDir/opera; otherwise dataDir stays null.
			boolean flag = AppHelper.hasVersionChanged()
					&& (AppHelper.getSavedVersionCode() != 0);
			String dataDir = null;
			if (flag) {
				dataDir = new File(AppHelper.getApplicationInfo().dataDir,
						"opera").getAbsolutePath();
			}
			extractor.copyFileList("bream_list.txt", flag, dataDir,
					new NativeLibChecker());
			extractor.copyFileList("core_list.txt", flag, dataDir,
					new CoreLibChecker());
			if (flag) {
				AssetExtractor.copyAsset("english.lng", dataDir);
				AssetExtractor.copyAsset("skin", dataDir);
				AssetExtractor.copyAsset("styles/images", dataDir);
				AssetExtractor.copyAsset("styles", dataDir);
				AssetExtractor.copyAsset("images", dataDir);
			}

			BreamRuntime.getInstance().getSession().start();

			DeviceNatives.a();
			CoreBridge.init();
			AppHelper.getInitGate().markReady(InitStage.LOGS_INITED);
			SystemBridge.b("main");
			CoreBridge.a("main");
			OperaPluginManager.setPluginListener(new PluginCheck());
			{
				KeyboardManager.getInstance();
				KeyboardManager.setCallback(new BreamInputHandler());
				// Same hard-keyboard rule as onConfigurationChanged, but here native is queried
				// without the started check.
				opera.hardKeyboard = (opera.getResources()
						.getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
						|| (Util.e());
				KeyboardManager.getInstance().setHardKeyboard(
						opera.hardKeyboard,
						opera.getResources().getConfiguration().orientation);
				HomescreenShortcuts.getInstance().setCallback(
						new NativeCallbacks(opera));
				// Stored on the activity so that onDestroy can unregister it. It stays null if
				// init fails before this point.
				opera.screenStateReceiver = new ScreenStateReceiver();

				IntentFilter filterScreenOn = new IntentFilter(
						Intent.ACTION_SCREEN_ON);
				filterScreenOn.addAction(Intent.ACTION_SCREEN_OFF);
				// The copy constructor wraps filterScreenOn, which already holds both the
				// screen-on and screen-off actions.
				opera.registerReceiver(opera.screenStateReceiver,
						new IntentFilter(filterScreenOn));
				opera.getSystemService(Context.CLIPBOARD_SERVICE);
			}
			BreamManager.getInstance().init(opera.breamView);
			opera.breamView.resetRenderer();
			AppHelper.getInitGate().markReady(InitStage.BREAM_STARTED);
		} catch (Throwable t) {
			opera.handleException(t);
		}
	}
}
