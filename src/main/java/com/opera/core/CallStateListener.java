/*
 * Pauses embedded media players while a phone call rings or is active and restarts them when the
 * line goes idle. It walks the shared EmbeddedMultimediaPlayer.players map while holding that
 * map's lock, so it cannot interleave with the handler that adds and removes players. The restart
 * depends on ManagedMediaPlayer keeping its paused flag through a call pause.
 */
package com.opera.core;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.util.Map;

final class CallStateListener extends PhoneStateListener
{
    final EmbeddedMultimediaPlayer player;

    private CallStateListener(EmbeddedMultimediaPlayer outer)
    {
        super();
        player = outer;
    }

    /**
     * The byte argument is ignored; this overload only forwards to the private constructor.
     */
    CallStateListener(EmbeddedMultimediaPlayer outer, byte byte0)
    {
        this(outer);
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber)
    {
        switch(state)
        {
        case TelephonyManager.CALL_STATE_IDLE:
            // Idle: start every player that is not marked as paused
            synchronized(EmbeddedMultimediaPlayer.players)
            {
                // An exception from one player is logged and the loop goes on, so one failing
                // player does not keep the others from restarting.
                for(Object object : EmbeddedMultimediaPlayer.players.entrySet())
                {
                    Map.Entry entry = (Map.Entry)object;
                    try
                    {
                        if(!((ManagedMediaPlayer)entry.getValue()).isPaused())
                            ((ManagedMediaPlayer)entry.getValue()).start();
                    }
                    catch(IllegalStateException e)
                    {
                        LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "onCallStateChanged: Exception: " + e + "; state = " + state);
                    }
                }
            }
            break;

        case TelephonyManager.CALL_STATE_RINGING:
        case TelephonyManager.CALL_STATE_OFFHOOK:
            // Ringing or off hook: pause every playing player
            synchronized(EmbeddedMultimediaPlayer.players)
            {
                for(Object object : EmbeddedMultimediaPlayer.players.entrySet())
                {
                    Map.Entry entry = (Map.Entry)object;
                    try
                    {
                        // Only players that are playing at this moment are paused, and
                        // pauseForCall leaves their paused flag false, which is what lets the idle
                        // branch restart exactly these players.
                        if(((ManagedMediaPlayer)entry.getValue()).isPlaying())
                            ((ManagedMediaPlayer)entry.getValue()).pauseForCall();
                    }
                    catch(IllegalStateException e)
                    {
                        LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "onCallStateChanged: Exception: " + e + "; state = " + state);
                    }
                }
            }
            break;

        default:
            break;
        }
    }
}
