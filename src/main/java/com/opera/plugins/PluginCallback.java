package com.opera.plugins;

/**
 * Told when the plugin manager pauses and resumes its plugins with the activity.
 */
public interface PluginCallback
{
	void pausePlugin();

	void resumePlugin();
}
