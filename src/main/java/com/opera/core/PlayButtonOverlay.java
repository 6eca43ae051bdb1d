/*
 * Surface view that serves one ManagedMediaPlayer as its video display and, where inline video is
 * not possible, shows a drawn play button instead. Its surface callbacks drive the player:
 * creation starts preparation, destruction saves the position and resets the player, and a size
 * change repaints the button.
 */
package com.opera.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class PlayButtonOverlay extends SurfaceView
        implements android.view.SurfaceHolder.Callback
{
    final EmbeddedMultimediaPlayer player;

    private ManagedMediaPlayer mediaPlayer;
    /**
     * True between surfaceCreated and surfaceDestroyed; the button is drawn only while it is set.
     */
    private boolean surfaceReady;

    PlayButtonOverlay(EmbeddedMultimediaPlayer outer, Context context, ManagedMediaPlayer mediaPlayer)
    {
        super(context);
        player = outer;
        this.mediaPlayer = mediaPlayer;
        getHolder().addCallback(this);
        // Push buffers are set only when the video will be shown on this
        // surface.
        if(mediaPlayer.isPlaybackAllowed())
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        surfaceReady = true;
        // Players that are already ready are left as they are; the others begin preparing now that
        // the surface exists.
        if(!mediaPlayer.isReady())
            mediaPlayer.startPreparing();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        surfaceReady = false;
        try
        {
            // The position is read first because reset clears ready, after which
            // getCurrentPosition would only return the older saved value; restoreSavedPosition can
            // later seek back to this one.
            mediaPlayer.setSavedPosition(mediaPlayer.getCurrentPosition());
            mediaPlayer.reset();
        }
        catch(IllegalStateException e)
        {
            LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "surfaceDestroyed: Exception: " + e);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Draws a play button when the video itself cannot be shown
        if(!mediaPlayer.isPlaybackAllowed() && surfaceReady)
        {
            // lockCanvas may return null, and then nothing is drawn or posted.
            Canvas canvas = holder.lockCanvas();
            if(canvas != null)
            {
                if(canvas != null)
                {
                    // The whole surface is filled black, then a light grey disc is drawn, with a
                    // white right-pointing triangle on top of it.
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(android.graphics.Paint.Style.FILL);
                    paint.setARGB(255, 0, 0, 0);
                    canvas.drawPaint(paint);
                    paint.setARGB(255, 215, 215, 215);
                    // Sizes use integer division. Example for 200x100: a
                    // circle of radius 50 at (100,50), and a triangle with its tip at x=125 and
                    // its back edge at x=80, from y=25 to y=75.
                    int size = Math.min(width, height);
                    canvas.drawCircle(width / 2, height / 2, size / 2, paint);
                    paint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
                    paint.setColor(Color.WHITE);
                    Path path = new Path();
                    path.setFillType(android.graphics.Path.FillType.EVEN_ODD);
                    path.moveTo(width / 2 + Math.min(width, height) / 4, height / 2);
                    path.lineTo(width / 2 - Math.min(width, height) / 5, height / 2 - Math.min(width, height) / 4);
                    path.lineTo(width / 2 - Math.min(width, height) / 5, height / 2 + Math.min(width, height) / 4);
                    path.lineTo(width / 2 + Math.min(width, height) / 4, height / 2);
                    path.close();
                    canvas.drawPath(path, paint);
                }
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
