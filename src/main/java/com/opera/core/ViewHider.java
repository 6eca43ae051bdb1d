/*
 * Runnable that hides its view with GONE, which also frees the space it took in the layout.
 */
package com.opera.core;

import android.view.View;

/**
 * Hides a view.
 *
 */
final class ViewHider implements Runnable {
	final View view;

	ViewHider(View view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.setVisibility(View.GONE);
	}
}
