/*
 * Registers and unregisters a named thread with both SystemBridge and CoreBridge. BreamManager and
 * GogiThread pass it to their worker and epoll threads.
 */
package com.opera.bream;

import com.opera.bream.jni.CoreBridge;
import com.opera.common.ThreadRegistry;
import com.opera.common.logging.SystemBridge;

public final class LogCallbacks
    implements ThreadRegistry
{
    @Override
    public final void attachThread(String threadName)
    {
        SystemBridge.b(threadName);
        CoreBridge.a(threadName);
    }

    @Override
    public final void detachThread()
    {
        SystemBridge.a();
        CoreBridge.b();
    }
}
