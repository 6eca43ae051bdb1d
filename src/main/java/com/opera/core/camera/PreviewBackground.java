/*
 * A SurfaceView with a normal surface that repaints itself opaque black whenever its surface
 * changes; PreviewSurface places it behind the camera preview as a backdrop.
 */
package com.opera.core.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

final class PreviewBackground extends SurfaceView implements SurfaceHolder.Callback {
    public PreviewBackground(PreviewSurface owner, Context context) {
        super(context);
        this.owner = owner;
        this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        this.getHolder().addCallback(this);
    }

    public final void surfaceCreated(SurfaceHolder h){
        /* We'll do all we need in surfaceChanged */
    }
    
    public final void surfaceDestroyed(SurfaceHolder h){
        /* Do nothing */
    }
    
    public final void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
        Canvas c;
        // lockCanvas can return null when the surface is not ready; in that case nothing is drawn
        // and nothing is posted.
        if((c = h.lockCanvas()) != null){
            c.drawColor(0xFF000000); // Always black
            h.unlockCanvasAndPost(c);
        }
    }
    final PreviewSurface owner;
}
