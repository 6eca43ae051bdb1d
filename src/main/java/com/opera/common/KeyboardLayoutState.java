package com.opera.common;

public final class KeyboardLayoutState {

	private int keyboardOffset; // offset in screen pixels from the bottom of the
								// screen of top of the keyboard
	private int visibleHeight; // height of the visible part of the window
	private int width; // width of the whole available window

	/**
	 * With a soft keyboard showing, the keyboardOffset stored by the last call without one is
	 * reused. Otherwise the offset is recomputed as screen height minus visibleHeight. The shift
	 * is added to the visible height and also passed to KeyboardManager.
	 */
	public final void updateLayout(final int width, final int visibleHeight) {
		AppHelper.getScreenWidth(AppHelper.getActivity());
		final int screenHeightPixels = AppHelper.getScreenHeight(AppHelper.getActivity());

		this.width = width;
		this.visibleHeight = screenHeightPixels;
		int cursorShift;

		if (KeyboardManager.getInstance().isKeyboardVisible()
				&& !KeyboardManager.getInstance().isHardKeyboard()) {
			// soft keyboard shown: shift by the space it takes beyond the known offset
			cursorShift = screenHeightPixels - keyboardOffset - visibleHeight;
		} else {
			keyboardOffset = AppHelper.getScreenHeight(AppHelper.getActivity()) - visibleHeight;
			cursorShift = 0;
		}

		this.visibleHeight = visibleHeight + cursorShift;

		KeyboardManager.getInstance().setCursorPosition(cursorShift);

	}

	public final int getVisibleHeight() {
		return visibleHeight;
	}

	public final int getWidth() {
		return width;
	}
}
