/*
 * Puts the saved layout params back on the root view. When nothing was saved (null), the layout is
 * left as it is.
 */
package com.opera.plugins;

import com.opera.common.AppHelper;

/**
 * Gives the activity view back the layout that FullscreenShowTask saved before shifting it off
 * screen.
 */
final class HideFullscreenTask implements Runnable
{
	final OperaPluginSurfacesManager manager;

	HideFullscreenTask(OperaPluginSurfacesManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		if (manager.savedLayoutParams != null)
			AppHelper.getRootView().setLayoutParams(manager.savedLayoutParams);
	}
}
