/*
 * Lets a thread run the messages queued on its own Looper one at a time from its own loop. init
 * locates MessageQueue's private head field and Message's next link by reflection.
 * dispatchPendingMessages unlinks the head and runs it once it is due. Until init succeeds,
 * dispatching does nothing.
 */
package com.opera.bream;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.lang.reflect.Field;

final class LooperHelper
{
    public LooperHelper()
    {
    }

    public final boolean init()
    {
        boolean ret = true;
        // myQueue needs a prepared Looper on the calling thread, so init must follow
        // Looper.prepare, as GogiThread.registerThread does.
        queue = Looper.myQueue();
        try
        {
            // These are private framework fields. If either name is missing, enabled stays false
            // and init returns false.
            messagesField = MessageQueue.class.getDeclaredField("mMessages");
            nextField = Message.class.getDeclaredField("next");
            messagesField.setAccessible(true);
            nextField.setAccessible(true);
            enabled = true;
        }
        catch(NoSuchFieldException ex)
        {
            ret = false;
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "Error when initializing LooperHelper: " + String.valueOf(ex.getMessage()));
        }

        return ret;
    }

    // Takes the head message off this thread's queue by reflection and dispatches it once it is due.
    public final void dispatchPendingMessages()
    {
        if(!enabled)
        {
            return;
        }
        try
        {
            Message msg;
            // The head is read and replaced under the queue's lock, which posting threads take.
            synchronized(queue)
            {
                msg = (Message) messagesField.get(queue);
                // Only the head is checked, since the queue keeps messages sorted by due time.
                // With the head due at 1000 and uptime at 990, nothing runs on this pass.
                if(msg != null && SystemClock.uptimeMillis() >= msg.getWhen())
                {
                    Message next = (Message) nextField.get(msg);
                    messagesField.set(queue, next);
                }
                else
                {
                    msg = null;
                }
            }
            if(msg != null)
            {
                // A message with no target is unlinked but neither dispatched nor recycled.
                if(msg.getTarget() != null)
                {
                    msg.getTarget().dispatchMessage(msg);
                    // Recycling after dispatch returns the message to the Message pool.
                    msg.recycle();
                }
            }
        }
        catch(IllegalArgumentException illegalException) {
        }
        catch(IllegalAccessException illegalException) {
        }
    }

    private MessageQueue queue;
    private Field messagesField;
    private Field nextField;
    private boolean enabled;
}
