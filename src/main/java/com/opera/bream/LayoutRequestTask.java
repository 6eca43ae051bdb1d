/*
 * Runnable that BreamSurfaceView.surfaceChanged posts so that NativeInput requests a layout.
 */
package com.opera.bream;

import com.opera.common.NativeInput;

final class LayoutRequestTask implements Runnable {
    final BreamSurfaceView view;

    LayoutRequestTask(BreamSurfaceView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        NativeInput.getInstance().requestLayout();
    }
}
