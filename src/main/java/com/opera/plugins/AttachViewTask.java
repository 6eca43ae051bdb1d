/*
 * The parent check runs on the UI thread each time, so attaching happens only while the view has
 * no parent, while every post still refreshes the layout.
 */
package com.opera.plugins;

/**
 * Attaches the instance's view if it has no parent yet, then applies its geometry. Posted on
 * every position update.
 */
final class AttachViewTask implements Runnable
{
	final PluginSurfaceInstance instance;

	AttachViewTask(PluginSurfaceInstance instance)
	{
		this.instance = instance;
	}

	@Override
	public final void run()
	{
		if (instance.view.getParent() == null)
			PluginSurfaceInstance.attachViewOnUiThread(instance);
		OperaPluginSurfacesManager.updateLayout(instance);
	}
}
