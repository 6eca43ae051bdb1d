/*
 * Saves and loads boolean flags in the shared preferences file named after the package plus
 * "_preferences", opened in multi-process mode.
 */
package com.opera.deviceinfo.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.opera.common.AppHelper;

public class PreferenceHelper
{

	/**
	 * Uses the current activity's application context. The commit result is not used, so a return
	 * here is always true.
	 */
	public static boolean saveBoolean(String key, boolean value)
	{
		Context context = AppHelper.getActivity().getApplicationContext();
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
				+ "_preferences", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
		return true;
	}

	/**
	 * Takes the context as an argument, so it works without a current activity.
	 */
	public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
				+ "_preferences", Context.MODE_MULTI_PROCESS);
		return preferences.getBoolean(key, defaultValue);
	}

	public static native String a(String name);

	public static native void a(String name, int value);
}
