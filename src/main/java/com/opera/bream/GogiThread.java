/*
 * registerThread brings native state up in a fixed order: thread init, core init, build number,
 * fonts, device setup and engine creation. It then opens the GOGI_INITIALIZED gate that
 * BreamManager.init waits on and starts this thread's own epoll thread. The stop, resume and pause
 * hooks keep that epoll thread and the engine state in step. finishThread shuts the thread pool,
 * runs the native teardown calls and cleanup, and only then posts FinishRunnable to close the
 * activity on the main thread.
 */
package com.opera.bream;

import android.os.Looper;

import com.opera.common.AppHelper;
import com.opera.common.FontRegistry;
import com.opera.common.InitStage;
import com.opera.common.NativeErrorException;
import com.opera.common.OperaException;
import com.opera.common.TaskExecutor;
import com.opera.common.net.poll.EpollThread;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.bridge.DeviceNatives;
import com.opera.bream.jni.CoreBridge;
import com.opera.bream.jni.EngineBridge;

import java.io.File;
import java.util.Iterator;

/**
 * Engine thread. It prepares its own Looper, initialises natives in registerThread, then each
 * pass dispatches at most one due message and returns the engine's next delay.
 */
public final class GogiThread extends BreamThread
{
    private LooperHelper looperHelper;
    private EpollThread epollThread;
    
    public GogiThread()
    {
        // The same LogCallbacks type registers both this thread and its epoll thread.
        super("gogi", new LogCallbacks());
        looperHelper = new LooperHelper();
        epollThread = new EpollThread(new LogCallbacks());
    }

    @Override
    protected final void finishThread()
    {
        LogCategory.CORE.log(LogLevel.DEBUG, "Shutting down OperaThreadPool");
        TaskExecutor.getInstance().shutdown();
        LogCategory.CORE.log(LogLevel.DEBUG, "Cleaner:BreamNative.opTerminateOpera();");
        CoreBridge.g();
        LogCategory.CORE.log(LogLevel.DEBUG, "Cleaner:BreamNative.gogiShutdown();");
        CoreBridge.e();
        LogCategory.CORE.log(LogLevel.DEBUG, "Cleaner:BreamNative.gogiThreadDestroy();");
        EngineBridge.c();
        BreamManager.getInstance();
        BreamManager.nativeCleanup();
        // The activity is finished through the main handler, not from this thread.
        BreamRuntime.getInstance().getMainHandler().post(new FinishRunnable(this));
        super.finishThread();
    }

    @Override
    protected final void registerThread() throws OperaException
    {
        super.registerThread();
        // A Looper is prepared so Handlers created on this thread post to its queue; doWork then
        // drains that queue through LooperHelper.
        Looper.prepare();
        // The result is ignored; if the reflective fields are missing, message dispatch simply
        // stays off.
        looperHelper.init();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        OperaException.throwIfError(EngineBridge.a(), "gogiThreadInit()");
        int gogiInit = CoreBridge.d();
        OperaException.throwIfError(gogiInit, "gogiInit()");
        gogiInit = DeviceNatives.a(CoreBridge.i());
        OperaException.throwIfError(gogiInit, "Error while setting build number.");
        // At least one font must return 0. Three files with results 0, -1 and -1 count one and
        // pass.
        int fontAdded = 0;
        Iterator fonts = FontRegistry.getFontFiles().iterator();
        while(fonts.hasNext())
        {
            int res = CoreBridge.b(((File) fonts.next()).getAbsolutePath());
            if(res == 0)
            {
                fontAdded++;
            }
        }
        if(fontAdded == 0)
        {
            throw new NativeErrorException("gogiAddFont()", -1);
        } 
        DeviceNatives.e();
        int creOpera = CoreBridge.f();
        OperaException.throwIfError(creOpera, "CreateOpera()");
        // Marked only after every earlier check has passed, so any throw above leaves
        // BreamManager.init waiting at this stage.
        AppHelper.getInitGate().markReady(InitStage.GOGI_INITIALIZED);
        epollThread.startPolling(new GogiCallbacks(this));
    }
    
    @Override
    protected final void onStop()
    {
        epollThread.stopThread();
        // The arguments follow the same scheme BreamManager passes to EngineBridge.b: 0 on resume,
        // 1 on pause, 2 on stop.
        EngineBridge.a(2);
    }

    @Override
    protected final void onResume()
    {
        epollThread.resumeThread();
        EngineBridge.a(0);
    }

    @Override
    protected final void onPause()
    {
        epollThread.suspendThread();
        EngineBridge.a(1);
    }

    @Override
    protected final int doWork()
    {
        // The returned value is the wait in milliseconds that BreamThread applies before the next
        // pass; 0 or less makes the next pass start at once.
        looperHelper.dispatchPendingMessages();
        return EngineBridge.g();
    }

}
