/*
 * A Runnable that applies prepared RelativeLayout parameters to a PreviewSurface; setPreviewSize
 * posts it when called off the main thread.
 */
package com.opera.core.camera;

import android.widget.RelativeLayout;

final class LayoutUpdater implements Runnable {
    LayoutUpdater(PreviewSurface owner, RelativeLayout.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }
    final public void run(){
        owner.setLayoutParams(params);
    }
    final PreviewSurface owner;
    final RelativeLayout.LayoutParams params;
}
