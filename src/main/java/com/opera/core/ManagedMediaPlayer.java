/*
 * Wraps MediaPlayer for one embedded audio or video element and tracks whether it is prepared
 * (ready) and whether it was last paused through pause. Playback controls reach MediaPlayer only
 * when the media can be shown inline and the player is ready; calls made before that are skipped,
 * apart from updating the paused flag. Video is shown either on a PlayButtonOverlay surface or, in
 * legacy surface mode, on a texture surface from the plugin side. bindLayout registers the player
 * with OperaPluginManager, and PlayerPreparer sets the data source. Where video cannot be shown
 * inline, a quick tap on the fullscreen overlay hands the URL to VideoBridge.
 */
package com.opera.core;

import android.graphics.Region;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.opera.common.EglHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.plugins.OperaPluginManager;
import com.opera.plugins.PluginCallback;
import com.opera.plugins.PluginState;

final class ManagedMediaPlayer extends MediaPlayer
        implements PluginCallback
{
    private PluginLayout layout;
    EmbeddedMultimediaPlayer owner;
    boolean ready;
    boolean video;
    String url;
    String cookies;
    int playerId;
    private int elementId;
    PlayButtonOverlay overlay;
    Surface surface;
    /**
     * Starts true. start clears it and pause sets it, but pauseForCall leaves it unchanged, so it
     * tells whether the last pause came through pause rather than a call.
     */
    private boolean paused;
    private boolean registered;
    private boolean hasTextureView;
    private boolean legacySurfaceMode;
    /**
     * The last recorded touch, which handleTouch uses to detect a quick tap; -1 means none.
     */
    private int lastTouchAction;
    private long lastTouchTime;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Position kept while the player is not ready; getCurrentPosition returns it and
     * restoreSavedPosition seeks to it.
     */
    private int savedPosition;
    /**
     * Refers to this object. PlayerPreparer locks on it, and so does the synchronized release, so
     * preparation and release never overlap.
     */
    ManagedMediaPlayer self;
    final EmbeddedMultimediaPlayer player;

    public final boolean isPaused()
    {
        return paused;
    }

    /**
     * Returns null when the plugin manager has no plugin for this player and element pair.
     */
    private Region getPluginRegion()
    {
        Region region;
        PluginState pluginState = OperaPluginManager.getInstance(owner).findPlugin(playerId, elementId);
        if(pluginState == null)
            region = null;
        else
            region = OperaPluginManager.getInstance(owner).getPluginRegion(pluginState);
        return region;
    }

    ManagedMediaPlayer(EmbeddedMultimediaPlayer outer, EmbeddedMultimediaPlayer service, boolean isVideo, String url, String cookies, int id, int elementId)
    {
        super();
        player = outer;
        paused = true;
        registered = false;
        lastTouchAction = -1;
        lastTouchTime = -1L;
        lastTouchX = -1F;
        lastTouchY = -1F;
        self = this;
        owner = service;
        video = isVideo;
        this.url = url;
        this.cookies = cookies;
        playerId = id;
        this.elementId = elementId;
        // Inline video needs API 11 or newer; on older devices isPlaybackAllowed is false for
        // video.
        hasTextureView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        boolean legacy;
        // Legacy surface mode applies only on API 14 and 15, and only with external EGL image
        // support.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && EglHelper.supportsExternalImage())
            legacy = true;
        else
            legacy = false;
        legacySurfaceMode = legacy;
        setOnCompletionListener(owner);
        setOnErrorListener(owner);
        setOnPreparedListener(owner);
        setOnVideoSizeChangedListener(owner);
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        setScreenOnWhilePlaying(true);
        // No overlay is made for audio or in legacy mode, where a texture surface shows the video
        // instead.
        if(!isLegacySurfaceMode() && video)
            overlay = new PlayButtonOverlay(outer, owner, this);
    }

    public final boolean isPlaybackAllowed()
    {
        boolean flag;
        if(!video || hasTextureView)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final boolean isLegacySurfaceMode()
    {
        return legacySurfaceMode;
    }

    public final void setSavedPosition(int position)
    {
        savedPosition = position;
    }

    public final void restoreSavedPosition()
    {
        try
        {
            seekTo(savedPosition);
        }
        catch(IllegalStateException e)
        {
            LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "restoreSavedPosition: Exception: " + e);
        }
    }

    public final int getPluginId()
    {
        return playerId;
    }

    public final boolean isReady()
    {
        return ready;
    }

    public final void markReady()
    {
        ready = true;
    }

    @Override
    public final void pausePlugin()
    {
        LogCategory.MULTIMEDIA.log(LogLevel.INFO, "=== PAUSE ===");
        pause();
    }

    @Override
    public final void resumePlugin()
    {
        LogCategory.MULTIMEDIA.log(LogLevel.INFO, "=== RESUME ===");
        start();
    }

    public final void bindLayout(PluginLayout pluginLayout)
    {
        layout = pluginLayout;
        // The first call registers the plugin with state 3 in legacy mode or 1 otherwise, and
        // passes this object as the callback only in legacy mode; later calls only update
        // position, size and scale.
        if(registered)
        {
            OperaPluginManager.getInstance(owner).updatePluginView(playerId, pluginLayout.getX(), pluginLayout.getY(), pluginLayout.getWidth(), pluginLayout.getHeight(), true, pluginLayout.getScale(), pluginLayout.getWidth(), pluginLayout.getHeight());
        } else
        {
            int state;
            if(legacySurfaceMode)
                state = 3;
            else
                state = 1;
            OperaPluginManager.getInstance(owner).registerPlugin(elementId, playerId, null, overlay, 0, pluginLayout.getX(), pluginLayout.getY(), pluginLayout.getWidth(), pluginLayout.getHeight(), true, pluginLayout.getScale(), pluginLayout.getWidth(), pluginLayout.getHeight(), state, true, legacySurfaceMode ? this : null);
            registered = true;
        }
    }

    public final void startPreparing()
    {
        if(!ready && isPlaybackAllowed())
            (new PlayerPreparer(this)).start();
    }

    public final boolean handleTouch(MotionEvent event)
    {
        // Touches are tracked only when inline playback is not possible, and the method returns
        // false in every case.
        if(!isPlaybackAllowed())
        {
            PluginState pluginState = OperaPluginManager.getInstance(owner).findPlugin(playerId, elementId);
            if(pluginState != null && pluginState.isFullscreen() && getPluginRegion() != null && overlay != null && overlay.getVisibility() == View.VISIBLE && getPluginRegion().contains((int)event.getX(), (int)event.getY()))
            {
                // A quick tap on the overlay hands the video over to VideoBridge
                if(event.getAction() == MotionEvent.ACTION_UP && lastTouchAction == MotionEvent.ACTION_DOWN && event.getEventTime() - lastTouchTime < 300L)
                    VideoBridge.startVideoPlayer(url, cookies, savedPosition, playerId);
                // Moves within 10 pixels of the last recorded point are not recorded, so small
                // jitter between down and up keeps ACTION_DOWN as the last action; for example, a
                // down at 1000 ms, a 5-pixel move and an up at 1200 ms still count as a tap.
                if(event.getAction() != MotionEvent.ACTION_MOVE || !(Math.abs(lastTouchX - event.getX()) <= 10F) || !(Math.abs(lastTouchY - event.getY()) <= 10F))
                {
                    lastTouchAction = event.getAction();
                    lastTouchTime = event.getEventTime();
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
            } else
            {
                // A touch outside the overlay region, or one made when the plugin is not
                // fullscreen, forgets the last action, so no tap can span it.
                lastTouchAction = -1;
            }
        }
        return false;
    }

    @Override
    public final void pause()
    {
        if(isPlaybackAllowed() && ready && isPlaying())
        {
            super.pause();
            paused = true;
        }
    }

    /**
     * Pauses for a phone call. paused stays as it is, so the end of the call restarts the player
     * unless it was paused on purpose.
     */
    final void pauseForCall()
    {
        if(isPlaybackAllowed() && ready && isPlaying())
            super.pause();
    }

    @Override
    public final void start()
    {
        // paused is cleared before the checks, so a start issued before preparation still marks
        // the player as not paused, and both the call-idle branch and the seek command then resume
        // it.
        paused = false;
        if(isPlaybackAllowed() && ready)
            super.start();
    }

    @Override
    public final void stop()
    {
        if(isPlaybackAllowed() && ready)
            super.stop();
    }

    @Override
    public final void reset()
    {
        if(isPlaybackAllowed())
        {
            ready = false;
            super.reset();
        }
    }

    @Override
    public final void seekTo(int msec)
    {
        if(isPlaybackAllowed() && ready)
            super.seekTo(msec);
    }

    @Override
    public final int getCurrentPosition()
    {
        int position;
        if(isPlaybackAllowed() && ready)
            position = super.getCurrentPosition();
        else
            position = savedPosition;
        return position;
    }

    @Override
    public final synchronized void release()
    {
        // owner is cleared so that a PlayerPreparer getting the lock after release skips setting a
        // data source.
        ready = false;
        if(overlay != null)
        {
            overlay.setVisibility(View.GONE);
            overlay = null;
        }
        owner = null;
        super.release();
    }
}
