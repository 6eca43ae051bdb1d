/*
 * Runnable that adds its view over the current activity's content, sized to fill the window in
 * both directions.
 */
package com.opera.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.opera.common.AppHelper;

/**
 * Adds a view to the activity's content.
 */
final class ContentViewAdder implements Runnable {
	final View view;

	ContentViewAdder(View view) {
		this.view = view;
	}

	@Override
	public final void run() {
		final Activity activity = AppHelper.getActivity();
		// Touches the window, so it has to run on the UI thread.
		activity.getWindow().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

}
