package com.opera.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.bridge.MediaEventSink;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points for probing, handing off and embedding media. All state is static and shared
 * between callers.
 */
public final class VideoBridge {
    
    /**
     * Formats that are not treated as playable.
     */
    public static final HashMap unsupportedTypes = new UnsupportedMimeTypes();
    
    public static final HashMap ignoredUrls = new HashMap();

    /**
     * Set as replyTo on the messages sent to the media service.
     */
    static Messenger replyMessenger = null;
    static IBinder serviceBinder = null;
    // Connection to the media service
    static ServiceConnection serviceConnection = null;
    // Delay in milliseconds applied to pending media checks
    static int delay = 0;

    /**
     * Prepares synchronously, blocking the calling thread until prepare returns or throws. On
     * success, PreparedListener reports the media and releases the player; on failure it is
     * released here.
     */
    static boolean probeMediaPlayer(String url, String cookies, int playerId)
    {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(new PreparedListener(playerId));
        mp.setOnErrorListener(new ErrorListener(playerId));
        try {
            // Pass any cookies, as some media need them
            Map<String, String> headers = null;

            if (cookies != null) {
                headers = new HashMap<String, String>();
                headers.put("Cookie", cookies);
            }

            // setDataSource(ctx, uri, headers) is looked up by reflection
            boolean ret = false;
            try {
                Class<?> classOfMediaPlayer = Class.forName (MediaPlayer.class.getName());
                Method setDataSource = classOfMediaPlayer.getMethod("setDataSource", new Class[] {Context.class, Uri.class, Map.class});
                setDataSource.invoke(mp, AppHelper.getActivity(), Uri.parse(url), (Map)headers);
            }
            catch (IllegalAccessException | InvocationTargetException | ClassNotFoundException
                    | NoSuchMethodException | IllegalStateException e) {
                // Reflection failure, including an exception thrown inside the three-argument
                // setDataSource, leads to the cookie-less call below.
                ret = true;
            }
            if (ret) {
                mp.setDataSource(url);
            }

            mp.prepare();
            return true;
        } catch(IOException e) {
            MediaEventSink.onMediaEvent(playerId, 1001, 1);
            mp.release();
        } catch(IllegalStateException e) {
            MediaEventSink.onMediaEvent(playerId, 1001, 0);
            mp.release();
        }
        return false;
    }

    private static String _sanitizeFilePath(String iUrl)
    {
        String fixed = iUrl;
        if (iUrl.startsWith("file://localhost")) {
            fixed = iUrl.replace("file://localhost", "");
        } else if (iUrl.startsWith("file://")) {
            fixed = iUrl.replace("file://", "");
        }
        return fixed;
    }

    /**
     * A null type passes. video/mp4 and application/ogg pass, audio/3gpp fails as an unsupportedTypes
     * key, and text/html fails. The .exe check is case-sensitive.
     */
    private static boolean isPlayable(String mimeType, String fixedUrl) {
        String lower = mimeType;

        if (lower != null) {
            lower = lower.toLowerCase();
        }

        return !unsupportedTypes.containsKey(lower) &&
                (null == lower ||
                        lower.contains("audio") ||
                        lower.contains("video") ||
                        lower.equals("application/ogg")) &&
                !fixedUrl.endsWith(".exe");
    }

    public static void ignoreUrl(String url) {
        synchronized(ignoredUrls) {
            if (url != null)
                ignoredUrls.put(_sanitizeFilePath(url), null);
        }
    }

    /**
     * Tries to hand off a potentially playable URL to the appropriate application
     * for playback
     *
     * @param url the URL to be played.
     * @param oldMimeType MIME type used when none can be derived from the URL
     *
     * @return true if a handler was found for playback.
     */
    public static synchronized boolean openExternal(String url, String oldMimeType) {
        boolean result = false;
        String fixedUrl = _sanitizeFilePath(url);
        String mimeType = AppHelper.getMimeType(fixedUrl);

        // A type derived from the URL overrides the one passed in.
        if (mimeType != null) {
            oldMimeType = mimeType;
        }

        // An ignored URL is skipped only once: its entry is removed, so the next call proceeds.
        synchronized(ignoredUrls) {
            if (ignoredUrls.containsKey(fixedUrl)) {
                ignoredUrls.remove(fixedUrl);
                return result;
            }
        }

        if (oldMimeType != null && isPlayable(oldMimeType, fixedUrl)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(fixedUrl), oldMimeType);
            result = AppHelper.startActivitySafely(i);

        }
        return result;
    }

    /**
     * Returns false only for unplayable types. With background set, it probes on the calling
     * thread behind an overlay. Otherwise it returns true at once and results come later through
     * MediaEventSink.
     */
    public static synchronized boolean checkAndPlay(final String url, final String cookies, final int playerId, final boolean background) {
        boolean result = true;
        final String fixedUrl = _sanitizeFilePath(url);
        String mimeType = AppHelper.getMimeType(fixedUrl);

        if (!isPlayable(mimeType, fixedUrl)) {
            result = false;
            MediaEventSink.onMediaEvent(playerId, 1001, 1);
        }
        else if (background) {
            // Cover the screen with a translucent overlay while probing the media
            LayoutInflater inflater = AppHelper.getActivity().getLayoutInflater();
            View overlay = inflater.inflate(LayoutIds.overlayLayoutId, null);
            overlay.setBackgroundColor(0x99000000);
            overlay.setClickable(true);

            // Adding and removing the overlay are both posted, so they run on the main thread in
            // that order.
            MainHandler.getHandler().post(new ContentViewAdder(overlay));
            result = probeMediaPlayer(fixedUrl, cookies, playerId);
            // Remove overlay again
            MainHandler.getHandler().post(new ViewHider(overlay));
        } else {
            // Each pending check adds 300 ms to the shared delay, and the check gives it back
            // after sleeping. Two calls in quick succession leave delay at 600 until a check
            // wakes.
            Runnable checker = new DelayedMediaCheck(playerId, fixedUrl, cookies);
            new Thread(checker).start();
            // Increase the delay
            delay += 300;
        }
        return result;
    }

    public static void startVideoPlayer(String url, String cookies,
      final int position, final int playerId) {
        MainHandler.getHandler().post(
            new VideoPlaybackTask(url, playerId, cookies, position));
    }

    /**
     * VideoPlayer receives this only after it is prepared, and only if the player id matches.
     */
    public static void broadcastPosition(int playerId, int position) {
        Intent i = new Intent("com.opera.core.VideoPlayer.position");
        i.putExtra("AndroidMediaPlayer", playerId);
        i.putExtra("position", position);
        AppHelper.getActivity().sendBroadcast(i);
    }

    public static void releasePlayer(int playerId) {
        PlayerCommands.sendRelease(playerId);
    }

    /**
     * Shows a media player through the media service, once it is connected
     * @param isVideo If video
     * @param url The URL to open
     * @param cookies The cookies to send
     * @param playerId The ID of the actual player
     * @param position The position this should be started at
     */
    public static void initEmbedded(final boolean isVideo, final String url, final String cookies, final int playerId, final int position) {
        // The first call only creates the connection and starts the player. Its arguments go to
        // MediaServiceConnection.
        if (serviceConnection == null) {
            // Init service connection
            serviceConnection = new MediaServiceConnection(playerId, position, isVideo, url, cookies);
            // Start player
            Runnable starter = new InitPlayerTask(url);
            MainHandler.getHandler().post(starter);
        }
        // Service is initialized, but not bound yet: retry later
        else if (serviceBinder == null) {
            Handler handler = MainHandler.getHandler();
            Runnable delayed = new DelayedInitTask(playerId, position, isVideo, url, cookies);
            // Retries after delay plus 1000 ms, for example 1300 ms while one media check is
            // pending.
            handler.postDelayed(delayed, delay + 1000);
        }
        // Service is bound
        else {
            Messenger service = new Messenger(serviceBinder);
            try {
                Message msg;
                // arg1 carries the player id and arg2 the start position.
                msg = Message.obtain(null, 201, playerId, position);
                msg.replyTo = replyMessenger;
                Bundle data = new Bundle();
                data.setClassLoader(AppHelper.getActivity().getClass().getClassLoader());
                data.putBoolean("IS_VIDEO", isVideo);
                data.putString("URL", url);
                data.putString("COOKIES", cookies);
                msg.setData(data);
                service.send(msg);
            } catch (RemoteException e) {
                  LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "initEmbeddedMediaPlayer: Exception (at sending msg): " + e);
            }
        }
    }




}
