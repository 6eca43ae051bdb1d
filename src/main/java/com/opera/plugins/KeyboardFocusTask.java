/*
 * Runs on the UI thread, taking the InputMethodManager from the input view's context. The focused
 * flag chooses between two paths.
 */
package com.opera.plugins;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * On the UI thread: points the hidden input view at the plugin and opens the soft keyboard, or
 * closes it and hides the view.
 */
final class KeyboardFocusTask implements Runnable
{
	final boolean focused;
	final PluginInputView view;
	final long instanceId;

	KeyboardFocusTask(OperaPluginManager manager, boolean focused, PluginInputView view, long instanceId)
	{
		this.focused = focused;
		this.view = view;
		this.instanceId = instanceId;
	}

	@Override
	public final void run()
	{
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view is made visible and given focus before showSoftInput, because the keyboard
		// opens only for the focused view.
		if (focused) {
			view.setInstanceId(instanceId);
			view.setVisibility(View.VISIBLE);
			view.requestFocus();
			imm.showSoftInput(view, 0);
		} else {
			// Hiding uses the view's window token and leaves the last instance id in place; only
			// the focus path sets the id.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.setVisibility(View.GONE);
		}
	}
}
