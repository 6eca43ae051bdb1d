/*
 * Plugins are freed whatever the level. Only the ordinal reaches native code, so reordering
 * OomLevel's constants changes the numbers native code receives.
 */
package com.opera;

import com.opera.bream.jni.Util;
import com.opera.common.AppHelper;
import com.opera.common.OomLevel;
import com.opera.common.OomListener;
import com.opera.plugins.OperaPluginManager;

/**
 * On any OOM level, all plugins are destroyed before the level's ordinal is passed to native.
 */
final class OomCallback implements OomListener {
	@Override
	public final void onOomLevel(OomLevel oomLevel) {
		OperaPluginManager.getInstance(AppHelper.getActivity())
				.destroyAllPlugins();
		Util.a(oomLevel.ordinal());
	}
}
