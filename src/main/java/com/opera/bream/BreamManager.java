/*
 * A singleton that prepares native engine state and drives engine polling through the handler it
 * is given in init. initFileSystem creates the working directories and exports their paths through
 * setEnvVar. init adds fonts, starts its own epoll thread, waits for the GOGI_INITIALIZED stage
 * and then loads the engine. PollRunnable and ScheduleTask are built around this instance and
 * share paused, pollScheduled under lock, and handler. init must run before schedulePoll, pause,
 * resume or triggerUpdate, because those methods use handler or updateController, which only init
 * sets.
 */
package com.opera.bream;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.opera.BaseOpera;
import com.opera.bream.network.MonitorComponent;
import com.opera.bream.network.NetworkMonitor;
import com.opera.bream.network.StorageMonitor;
import com.opera.common.AppHelper;
import com.opera.common.FontRegistry;
import com.opera.common.InitGate;
import com.opera.common.InitStage;
import com.opera.common.NativeErrorException;
import com.opera.common.OperaException;
import com.opera.common.net.poll.EpollThread;
import com.opera.common.logging.SystemBridge;
import com.opera.bream.jni.CoreBridge;
import com.opera.bream.jni.EngineBridge;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public final class BreamManager
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BreamManager instance = new BreamManager();
    /**
     * This epoll thread is separate from GogiThread's. It starts in init with ThreadSyncCallbacks
     * and follows pause, resume and stop here.
     */
    private EpollThread epollThread = new EpollThread(new LogCallbacks());
    BreamSurface updateController;
    /**
     * Read without the lock by PollRunnable and ScheduleTask, so writes must be visible across
     * threads.
     */
    volatile boolean paused;
    BreamSurfaceView handler;
    /**
     * Guarded by lock. It is set when a poll is requested and cleared by PollRunnable before it
     * polls, so a request made during a poll keeps its posted run from being removed.
     */
    boolean pollScheduled;
    Object lock = new Object();
    /**
     * Private and never assigned after construction, so init always passes false to the load call.
     */
    private boolean ready = false;
    /**
     * Holds MonitorComponent objects in insertion order; registerComponents fills it.
     */
    private Vector listeners = new Vector();
    Runnable pollTask = new PollRunnable(this);
    Runnable updateTask = new ScheduleTask(this);

    public static BreamManager getInstance()
    {
        return instance;
    }
    
    public final void schedulePoll()
    {
        synchronized(lock)
        {
            // Set before posting, both under lock, so PollRunnable's second locked check sees the
            // request.
            pollScheduled = true;
            handler.post(pollTask);
        }
    }

    public final void schedulePollDelayed(int delay)
    {
        // Zero posts at once. Any other value, negatives other than -1 included, goes to
        // postDelayed, and Handler treats a negative delay as zero.
        if(delay == 0)
        {
            handler.post(pollTask);
        }
        else
        {
            handler.postDelayed(pollTask, delay);
        }
    }

    public final void resume()
    {
        // The thread is resumed and paused is cleared before the post, so the posted PollRunnable
        // does not bail out on a stale flag.
        epollThread.resumeThread();
        paused = false;
        handler.post(pollTask);
        EngineBridge.b(0);
    }

    public final void pause()
    {
        epollThread.suspendThread();
        paused = true;
        // Pending polls are dropped; a poll that is already running sees paused and does nothing.
        handler.removeCallbacks(pollTask);
        EngineBridge.b(1);
    }

    public final void stop()
    {
        epollThread.stopThread();
        EngineBridge.b(2);
        EngineBridge.e();
        EngineBridge.b();
    }

    public final void triggerUpdate()
    {
        // Runs only when the renderer exists, reports ready and the window lacks focus.
        // removeCallbacks drops any copy already posted through handler, so this call leaves a
        // single fresh run.
        if(updateController != null && updateController.isReady())
        {
            if(!BaseOpera.getInstance().isWindowFocused())
            {
                updateController.reset();
                handler.removeCallbacks(updateTask);
                handler.post(updateTask);
            }
        }
    }

    public static void initFileSystem() throws OperaException
    {
        AppHelper.loadNativeLibrary("bream");
        SystemBridge.b();
        ApplicationInfo appInfo = AppHelper.getApplicationInfo();
        // mkdir's result is ignored, so a failure to create the directory surfaces only through
        // the check that follows.
        File opHomeDir = new File(appInfo.dataDir, "opera");
        if (!opHomeDir.exists()) {
            opHomeDir.mkdir();
        }
        int chdirRet = SystemBridge.a(opHomeDir.getPath());
        OperaException.throwIfError(chdirRet, "chdir()");
        // The external storage root is the base for the Download, old-cache and external-cache
        // paths below; mkdirs results are not checked.
        File externalDir = Environment.getExternalStorageDirectory();
        File downloadDir = new File(externalDir, "Download");
        downloadDir.mkdirs();
        File cacheDir = AppHelper.getActivity().getApplicationContext().getCacheDir();
        setEnvVar(cacheDir, "OPERA_CACHE_DIR");
        File oldCacheDir = new File(externalDir, "opera/cache");
        setEnvVar(oldCacheDir, "OPERA_OLD_CACHE_DIR");
        setEnvVar(externalDir, "ANDROID_EXT_STORAGE_DIR");
        // This is the same path as opHomeDir. With dataDir /data/data/x, both OPERA_HOME and
        // OPERA_DIR become /data/data/x/opera.
        File opHome = new File(appInfo.dataDir, "opera");
        setEnvVar(opHome, "OPERA_HOME");
        File opLib = new File(appInfo.dataDir, "lib");
        setEnvVar(opLib, "OPERA_LIB_DIR");
        File operaDirBeta = new File(opHomeDir, "download");
        setEnvVar(operaDirBeta, "ANDROID_BETA_DOWNLOADS_DIR");
        setEnvVar(opHomeDir, "OPERA_DIR");
        setEnvVar(downloadDir, "ANDROID_DOWNLOADS_DIR");
        // Built from the package name. Package com.example gives
        // <external>/Android/data/com.example/cache.
        File externalCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + AppHelper.getApplicationInfo().packageName + "/cache");
        externalCacheDir.mkdirs();
        setEnvVar(externalCacheDir, "EXTERNAL_CACHE_DIR");
    }

    public static void initApp() throws NativeErrorException {
        int appInitRet = CoreBridge.a(false);
        OperaException.throwIfError(appInitRet, "appInit()");
    }

    public final void init(BreamSurfaceView handler) throws NativeErrorException {
        // Both fields are assigned before any native call, so the scheduling methods have a
        // handler even if init later throws.
        updateController = handler.getRenderer();
        this.handler = handler;
        int breamMdeInit = CoreBridge.h();
        OperaException.throwIfError(breamMdeInit, "breamMdeInit()");
        // Counts fonts whose add returned 0. One accepted font out of many is enough; none throws
        // before the poll thread is started.
        int fontAdded = 0;
        Iterator fonts = FontRegistry.getFontFiles().iterator();
        while(fonts.hasNext())
        {
            int res = CoreBridge.c(((File)fonts.next()).getAbsolutePath());
            if(res == 0)
            {
                fontAdded = fontAdded + 1;
            }
        }
        if(fontAdded == 0)
        {
            throw new NativeErrorException("breamAddFont()", -1);
        }
        else
        {
            epollThread.startPolling(new ThreadSyncCallbacks(this));
            AppHelper.getInitGate();
            InitGate.awaitReady(InitStage.GOGI_INITIALIZED);
            // The view's current size and the full screen size are passed together.
            int breamInit = EngineBridge.a(handler.currentWidth(), handler.currentHeight(), 
                    BreamSurfaceView.getScreenWidth(), BreamSurfaceView.getScreenHeight());
            OperaException.throwIfError(breamInit, "breamInit()");
            ApplicationInfo appInfo = AppHelper.getApplicationInfo();
            File opHomeDir = new File(appInfo.dataDir, "opera");
            // Both files live in the home directory that initFileSystem creates under dataDir.
            File headerPath = new File(opHomeDir, "a");
            File infoPath = new File(opHomeDir, "debuginfo");
            int resultLoad = CoreBridge.a(
                        headerPath.getAbsolutePath(),
                        infoPath.getAbsolutePath(),
                        instance.ready);
            OperaException.throwIfError(resultLoad, "breamLoad()");
            return;
        }
    }
    
    /**
     * Nothing stops repeat calls. Each call adds two new monitors and re-runs init and start on
     * every monitor already in the list.
     */
    public final void registerComponents()
    {
        listeners.add(new StorageMonitor());
        listeners.add(new NetworkMonitor());
        for(Iterator it = listeners.iterator(); it.hasNext();)
        {
            MonitorComponent listener = (MonitorComponent)it.next();
            listener.init();
            listener.start();
        }
    }

    /**
     * A null file throws with the variable name; a null cache dir gives "Couldn't get
     * OPERA_CACHE_DIR directory path". Otherwise the absolute path is passed with a third argument
     * of 1, and a failing result throws.
     */
    private static void setEnvVar(File file, String name) throws OperaException
    {
        if(file == null)
        {
            throw new OperaException(String.format("Couldn't get %s directory path", new Object[] {
                name
            }));
        } else
        {
            int ret = SystemBridge.a(name, file.getAbsolutePath(), 1);
            OperaException.throwIfError(ret, "setenv()");
            return;
        }
    }
    
    public static void nativeCleanup()
    {
        CoreBridge.c();
    }

    public final void notifyStop()
    {
        // Stops each monitor in insertion order. The list is kept, so a later registerComponents
        // restarts these along with the new ones.
        for(Iterator it = listeners.iterator(); it.hasNext(); ((MonitorComponent)it.next()).stop());
    }
    
}
