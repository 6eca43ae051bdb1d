/*
 * Detaches the owner's video SurfaceView from the surfaces group, drops the owner's reference to
 * it, and then signals releaseSync, so a thread waiting on that Signal resumes only after the
 * surface is gone.
 */
package com.opera.plugins;

import com.opera.common.Signal;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class VideoSurfaceReleaseTask implements Runnable
{
    final PluginSurfaceInstance owner;
    final Signal releaseSync;

    VideoSurfaceReleaseTask(PluginSurfaceInstance owner, Signal releaseSync)
    {
        this.owner = owner;
        this.releaseSync = releaseSync;
    }

    @Override
    public final void run()
    {
        this.owner.manager.surfacesGroup
                .removeView(this.owner.videoSurface);
        // With the reference null, later SurfaceLayoutTask runs for this owner do nothing.
        this.owner.videoSurface = null;


        this.releaseSync.signal();
        LogCategory.PLUGIN.log(LogLevel.DEBUG, "videoReleaseSync.opNotify();");
    }
}
