/*
 * Calls the static handleOnResumeUIThread with the stored manager when the posting handler runs
 * the task.
 */
package com.opera.plugins;

/**
 * Delayed resume of the plugins, posted by handleOnResume.
 */
final class RefreshTask implements Runnable
{
	final OperaPluginManager manager;

	RefreshTask(OperaPluginManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		OperaPluginManager.handleOnResumeUIThread(manager);
	}
}
