/*
 * Background thread that prepares one ManagedMediaPlayer. It chooses the video output, sets the
 * data source with the page's cookies when it can, and starts asynchronous preparation, whose
 * outcome goes to the listeners set on the player. It holds the player's self lock throughout, so
 * release cannot run in the middle.
 */
package com.opera.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.opera.core.bridge.PluginNatives;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

final class PlayerPreparer extends Thread
{
    final ManagedMediaPlayer wrapper;

    PlayerPreparer(ManagedMediaPlayer mediaPlayer)
    {
        wrapper = mediaPlayer;
    }

    @Override
    public final void run()
    {
        synchronized(wrapper.self)
        {
            // Legacy video draws into a Surface built from the plugin overlay texture for this
            // player id.
            if(wrapper.isLegacySurfaceMode() && wrapper.video)
            {
                wrapper.surface = new Surface((SurfaceTexture)PluginNatives.getPluginOverlayTexture(wrapper.playerId));
            }
            // Skipped when the player was released (owner is null) or when a video has neither an
            // overlay nor a surface to draw on.
            if(wrapper.owner != null && (wrapper.overlay != null || wrapper.surface != null || !wrapper.video))
            {
                HashMap headers = null;
                try
                {
                    if(wrapper.cookies != null)
                    {
                        headers = new HashMap();
                        headers.put("Cookie", wrapper.cookies);
                    }
                    // Prefer the overload that takes request headers; fall back to the plain URL
                    try
                    {
                        // The reflective call passes the owner as the Context, the parsed URL, and
                        // a Cookie header map, or null headers when there are no cookies; each
                        // listed failure falls back to setDataSource with the URL alone, which
                        // sends no cookies.
                        Class.forName(MediaPlayer.class.getName()).getMethod("setDataSource", new Class[] {
                            Context.class, Uri.class, Map.class
                        }).invoke(wrapper.self, new Object[] {
                            wrapper.owner, Uri.parse(wrapper.url), headers
                        });
                    }
                    catch(ClassNotFoundException e)
                    {
                        wrapper.setDataSource(wrapper.url);
                    }
                    catch(IllegalAccessException e)
                    {
                        wrapper.setDataSource(wrapper.url);
                    }
                    catch(InvocationTargetException e)
                    {
                        wrapper.setDataSource(wrapper.url);
                    }
                    catch(NoSuchMethodException e)
                    {
                        wrapper.setDataSource(wrapper.url);
                    }
                    catch(IllegalStateException e)
                    {
                        wrapper.setDataSource(wrapper.url);
                    }
                    if(wrapper.video)
                    {
                        if(wrapper.isLegacySurfaceMode())
                            wrapper.setSurface(wrapper.surface);
                        else
                            wrapper.setDisplay(wrapper.overlay.getHolder());
                    }
                    // prepareAsync returns at once, and completion arrives through the listeners
                    // set in the ManagedMediaPlayer constructor.
                    wrapper.prepareAsync();
                }
                catch(IOException e)
                {
                    // IO or state failures during setup are reported to the client as 305 with the
                    // player's plugin id.
                    EmbeddedMultimediaPlayer.notifyClient(wrapper.player, 305, wrapper.self.getPluginId());
                }
                catch(IllegalStateException e)
                {
                    EmbeddedMultimediaPlayer.notifyClient(wrapper.player, 305, wrapper.self.getPluginId());
                }
            }
        }
    }
}
