/*
 * An update step posted by BreamManager.triggerUpdate. Once NativeBridge.a() has returned true a
 * single time, every later run resumes the renderer directly. Until then it retries every 10 ms.
 */
package com.opera.bream;

import com.opera.bream.jni.NativeBridge;
import com.opera.common.AppHelper;

final class ScheduleTask implements Runnable
{
    /**
     * Once set, this is never cleared, so the native check is skipped for the rest of the object's
     * lifetime.
     */
    boolean started;
    final BreamManager manager;

    ScheduleTask(BreamManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        if(!manager.paused)
        {
            if(started || NativeBridge.a())
            {
                if(!started)
                {
                    started = true;
                }
                manager.updateController.onResume();
            } else
            {
                // The retry goes through AppHelper rather than handler. A run made while paused
                // posts nothing, so retries stop there.
                AppHelper.postToUiDelayed(manager.updateTask, 10L);
            }
        }
    }
}
