/*
 * Handler that carries out player commands sent by a client as Messages: 201 creates a player, 202
 * starts, 203 pauses, 204 stops, 205 seeks and 206 destroys, with arg1 as the player id. Players
 * live in the static EmbeddedMultimediaPlayer.players map keyed by that id, and the map is locked
 * whenever it changes. The first player created starts a one-second position timer and a call
 * state listener; destroying the last one cancels both and sends 302. Replies go through
 * notifyClient to the Messenger stored from the latest create.
 */
package com.opera.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.plugins.OperaPluginManager;

import java.util.Timer;

final class PlayerHandler extends Handler
{
    final EmbeddedMultimediaPlayer player;

    /**
     * The service used for system services and the plugin manager, and handed to each
     * PositionUpdateTask.
     */
    private EmbeddedMultimediaPlayer context;

    public PlayerHandler(EmbeddedMultimediaPlayer outer, EmbeddedMultimediaPlayer service)
    {
        super();
        player = outer;
        context = service;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 201:
        {
            boolean isVideo = message.getData().getBoolean("IS_VIDEO");
            String url = message.getData().getString("URL");
            String cookies = message.getData().getString("COOKIES");
            // A create needs a non-zero player id and a non-empty URL; otherwise the message is
            // dropped without a reply.
            if(message.arg1 != 0 && url != null && url.length() != 0)
            {
                // A new client drops all players of the previous one
                if(player.clientMessenger != null && message.replyTo != null && !player.clientMessenger.equals(message.replyTo))
                {
                    // Players are stopped, and reported to the old client, before the map is cleared.
                    EmbeddedMultimediaPlayer.stopAllPlayers(player);
                    synchronized(EmbeddedMultimediaPlayer.players)
                    {
                        EmbeddedMultimediaPlayer.players.clear();
                    }
                }
                // The latest creator becomes the client for all later notifications, and 301 is
                // sent to it before the player is built.
                player.clientMessenger = message.replyTo;
                EmbeddedMultimediaPlayer.notifyClient(player, 301, 0);
                // arg1 becomes the player id and map key, and arg2 is passed to createPlayer as
                // its last argument.
                ManagedMediaPlayer mediaPlayer = player.createPlayer(isVideo, url, cookies, message.arg1, message.arg2);
                if(mediaPlayer == null)
                {
                    // If creation fails, the client gets 304 with the id and nothing else is set
                    // up.
                    EmbeddedMultimediaPlayer.notifyClient(player, 304, message.arg1);
                    break;
                }
                synchronized(EmbeddedMultimediaPlayer.players)
                {
                    EmbeddedMultimediaPlayer.players.put(Integer.valueOf(message.arg1), mediaPlayer);
                }
                if(isVideo)
                {
                    // A layout that arrived before the player is bound now and removed from
                    // playerRects; audio needs no layout and starts preparing at once.
                    PluginLayout layout = (PluginLayout)EmbeddedMultimediaPlayer.playerRects.get(Integer.valueOf(message.arg1));
                    if(layout != null)
                    {
                        mediaPlayer.bindLayout(layout);
                        EmbeddedMultimediaPlayer.playerRects.remove(Integer.valueOf(message.arg1));
                    }
                } else
                {
                    mediaPlayer.startPreparing();
                }
                if(player.timeupdateTimer == null)
                {
                    player.timeupdateTimer = new Timer();
                    // First run after 1000 ms, then every 1000 ms, until the last player is
                    // destroyed.
                    player.timeupdateTimer.schedule(new PositionUpdateTask(player, context), 1000L, 1000L);
                }
                // The listener is kept in player.callStateListener.
                if(player.callStateListener == null)
                {
                    player.callStateListener = new CallStateListener(player, (byte)0);
                    ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(player.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
            break;
        }

        case 202:
        {
            // Lookups for 202 to 206 read the map without its lock, and an unknown id is ignored.
            ManagedMediaPlayer mediaPlayer = (ManagedMediaPlayer)EmbeddedMultimediaPlayer.players.get(message.arg1);
            if(mediaPlayer != null)
            {
                // In legacy surface mode, a start also begins preparation if the player is not
                // ready; start itself reaches MediaPlayer only once the player is ready.
                if(mediaPlayer.isLegacySurfaceMode() && !mediaPlayer.ready)
                    mediaPlayer.startPreparing();
                try
                {
                    mediaPlayer.start();
                }
                catch(IllegalStateException e)
                {
                    // A start the player rejects is reported as 305 with the player id.
                    EmbeddedMultimediaPlayer.notifyClient(player, 305, message.arg1);
                }
            }
            break;
        }

        case 203:
        {
            ManagedMediaPlayer mediaPlayer = (ManagedMediaPlayer)EmbeddedMultimediaPlayer.players.get(message.arg1);
            if(mediaPlayer != null)
                try
                {
                    mediaPlayer.pause();
                }
                catch(IllegalStateException e)
                {
                    LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "handleMessage: Exception: " + e + "; message = " + message.what);
                }
            break;
        }

        case 204:
        {
            ManagedMediaPlayer mediaPlayer = (ManagedMediaPlayer)EmbeddedMultimediaPlayer.players.get(message.arg1);
            if(mediaPlayer != null)
                try
                {
                    // stop is sent only to a player that is prepared and playing.
                    if(mediaPlayer.isReady() && mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                }
                catch(IllegalStateException e)
                {
                    LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "handleMessage: Exception: " + e + "; message = " + message.what);
                }
            break;
        }

        case 205:
        {
            ManagedMediaPlayer mediaPlayer = (ManagedMediaPlayer)EmbeddedMultimediaPlayer.players.get(message.arg1);
            if(mediaPlayer != null)
                try
                {
                    // arg2 is the target position in milliseconds; after the seek, playback
                    // resumes unless the player was last paused through pause.
                    mediaPlayer.seekTo(message.arg2);
                    if(!mediaPlayer.isPaused())
                        mediaPlayer.start();
                }
                catch(IllegalStateException e)
                {
                    LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "handleMessage: Exception: " + e + "; message = " + message.what);
                }
            break;
        }

        case 206:
        {
            ManagedMediaPlayer mediaPlayer = (ManagedMediaPlayer)EmbeddedMultimediaPlayer.players.get(message.arg1);
            if(mediaPlayer != null)
            {
                // The plugin is unregistered before the player is stopped and released.
                OperaPluginManager.getInstance(context).unregisterPlugin(message.arg1);
                try
                {
                    mediaPlayer.stop();
                }
                catch(IllegalStateException e)
                {
                    LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "handleMessage: Exception: " + e + "; message = " + message.what);
                }
                // Release and removal from both maps happen even when stop throws.
                mediaPlayer.release();
                // playerRects is cleared too, so a layout stored under this id cannot bind to a
                // later player that reuses the id.
                EmbeddedMultimediaPlayer.playerRects.remove(Integer.valueOf(message.arg1));
                synchronized(EmbeddedMultimediaPlayer.players)
                {
                    EmbeddedMultimediaPlayer.players.remove(Integer.valueOf(message.arg1));
                }
                // Last player gone: stop the position timer and the call state listener
                if(EmbeddedMultimediaPlayer.players.size() == 0)
                {
                    EmbeddedMultimediaPlayer.notifyClient(player, 302, 0);
                    if(player.timeupdateTimer != null)
                    {
                        player.timeupdateTimer.cancel();
                        player.timeupdateTimer = null;
                    }
                    // Passing LISTEN_NONE stops call-state callbacks. The next create
                    // registers a new listener.
                    if(player.callStateListener != null)
                    {
                        ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(player.callStateListener, PhoneStateListener.LISTEN_NONE);
                        player.callStateListener = null;
                    }
                }
            }
            break;
        }

        default:
            break;
        }
    }
}
