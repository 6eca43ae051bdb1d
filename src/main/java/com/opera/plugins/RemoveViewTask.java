/*
 * Runs removeViewOnUiThread later, on the thread the task is posted to, for the stored instance.
 */
package com.opera.plugins;

final class RemoveViewTask implements Runnable
{
	final PluginSurfaceInstance instance;

	RemoveViewTask(PluginSurfaceInstance instance)
	{
		this.instance = instance;
	}

	@Override
	public final void run()
	{
		PluginSurfaceInstance.removeViewOnUiThread(instance);
	}
}
