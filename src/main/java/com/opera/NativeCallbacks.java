/*
 * Gives homescreen shortcuts the two drawable ids, and forwards each native callback's id, name,
 * data and raw bytes to NativeBridge, returning its result.
 */
package com.opera;

import com.opera.bream.DrawableIds;
import com.opera.bream.jni.NativeBridge;
import com.opera.common.NativeCallbackProvider;

final class NativeCallbacks implements NativeCallbackProvider {
	final BaseOpera opera;

	NativeCallbacks(BaseOpera opera) {
		this.opera = opera;
	}

	@Override
	public final int getPrimaryDrawableId() {
		return DrawableIds.primaryDrawableId;
	}

	@Override
	public final int getSecondaryDrawableId() {
		return DrawableIds.secondaryDrawableId;
	}

	@Override
	public final int handleCallback(long id, String name, String data,
			byte[] rawData) {
		return NativeBridge.a(id, name, data, rawData);
	}
}
