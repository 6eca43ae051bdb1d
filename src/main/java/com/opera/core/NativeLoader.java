/*
 * Loads the core native library, then an OS-specific binding chosen by API level, retrying a
 * fallback variant when the binding fails to link. initNative stores the callback that
 * notifyCallback invokes, so it must run first; it always returns 0.
 */
package com.opera.core;

import android.content.Intent;
import android.os.Build;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * Static class for loading the correct native library.
 */
public final class NativeLoader {

    private static LoadCallback callback;
    
    public static void notifyCallback()
    {
    	callback.onReady();
    }
    
	public static int initNative(Intent intent, LoadCallback callback) {
		NativeLoader.callback = callback;

		AppHelper.loadNativeLibrary("opera");

		// The action is reset to null only when it equals the NativeDebugger action; any other
		// action is left as is.
		if (intent != null && intent.getAction() != null && intent.getAction().equals("com.drarino.mobile.intent.action.NativeDebugger")) {
			intent.setAction(null);
		}

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				System.load("/system/lib/libandroid.so");
			} catch (UnsatisfiedLinkError ule) {
				;
			}
		}

		/* select the correct OSxx library to load based on the Android version */
		int osSelector;
		// Example: API 10 selects OS9, API 14 selects OS14, and 15 or above, or anything below 4,
		// falls through to OS15.
		switch( android.os.Build.VERSION.SDK_INT ) {
		case 4:
			osSelector = 4;
			break;
		case 5:
		case 6:
		case 7:
			osSelector = 7;
			break;
		case 8:
			osSelector = 8;
			break;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			osSelector = 9;
			break;
    	case 14:
	        osSelector = 14;
	        break;
		default:
			osSelector = 15;
		}

		String nameSelectorForBinding = "OS" + osSelector;
		LogCategory.DEFAULT.log(LogLevel.DEBUG, "Trying to load OSBinding: " + nameSelectorForBinding);

		try {
			AppHelper.loadNativeLibrary(nameSelectorForBinding);			
		}

		/* Try the fallback variant of the library */
		catch(UnsatisfiedLinkError e) {
			// A failed OS9 load retries OS9fallback; if that also fails, only debug lines are
			// logged and initialization still returns normally.
			nameSelectorForBinding = nameSelectorForBinding + "fallback";
			try {
				AppHelper.loadNativeLibrary(nameSelectorForBinding);
			} catch (UnsatisfiedLinkError fallbackError) {
				LogCategory.DEFAULT.log(LogLevel.DEBUG, "Unable to initialize fallback version of" + nameSelectorForBinding);
				LogCategory.DEFAULT.log(LogLevel.DEBUG, "Can't use flash integration. Will do simple drawing of Opera via bitmap.");
			}
		}

        return 0;
    }
}
