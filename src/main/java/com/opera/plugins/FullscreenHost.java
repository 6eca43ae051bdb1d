/*
 * Interface only; implementations decide how the view is displayed.
 */
package com.opera.plugins;

import android.view.View;

/**
 * Window that shows a plugin view fullscreen.
 */
interface FullscreenHost
{
	void setContentView(View view);

	void show();

	void dismiss();
}
