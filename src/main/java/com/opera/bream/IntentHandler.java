/*
 * Intents are buffered in a queue until flushPending runs, then routed by action. Web and voice
 * searches go to NavigationBridge as a query. Referrer-matched actions go back to the app
 * listener. URL-player intents pass two file paths confined to external storage. Anything else
 * opens the intent's data string. started only ever goes from false to true.
 */
package com.opera.bream;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;
import com.opera.common.ReferrerParser;
import com.opera.bream.jni.NavigationBridge;
import com.opera.core.VideoBridge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class IntentHandler
{
    /**
     * poll returns null when the queue is empty, which ends the flush loop.
     */
    private final Queue pendingIntents = new LinkedBlockingQueue();
    private static IntentHandler instance;
    private boolean started;

    private IntentHandler()
    {
    }

    public static IntentHandler getInstance()
    {
        if(instance == null)
        {
            instance = new IntentHandler();
        }
        return instance;
    }
    
    /**
     * After this call, new intents skip the queue. Queued intents are drained in arrival order,
     * and because started is already true, each one is routed rather than queued again.
     */
    public final void flushPending()
    {
        started = true;
        if(started)
        {
            Intent pendingIntent;
            while((pendingIntent = (Intent)pendingIntents.poll()) != null)
            {
                handleIntent(pendingIntent);
            }
        }
    }

    public final void handleIntent(Intent realIntent)
    {
        if(realIntent != null)
        {
            if(!started)
            {
                pendingIntents.add(realIntent);
            } else
            if("android.intent.action.WEB_SEARCH".equals(realIntent.getAction()))
            {
                // A missing query extra gives null, which is passed on as it is.
                NavigationBridge.b(realIntent.getStringExtra("query"));
            } else
            if("android.speech.action.VOICE_SEARCH_RESULTS".equals(realIntent.getAction()))
            {
                ArrayList results = realIntent.getStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_STRINGS");
                // Only the first result is used; a null list, an empty list or a null first entry
                // means no search happens.
                if(results != null && !results.isEmpty() && results.get(0) != null)
                {
                    NavigationBridge.b((String)results.get(0));
                }
            } else
            {
                AppHelper.getListener();
                String act = realIntent.getAction();
                boolean isLaunchFromExternal = false;
                boolean isUrlPlayIntent = "com.opera.browser.intent.action.URLPLAYER".equals(realIntent.getAction());
                // Referrer matching applies only on API 9 and later; on older versions such
                // intents fall through to the branches below.
                if((AndroidVersion.isAtLeast(Build.VERSION_CODES.GINGERBREAD) && ReferrerParser.matches(act)))
                {
                    isLaunchFromExternal = true;
                }
                if(isLaunchFromExternal)
                {
                    AppHelper.getListener().handleIntent(realIntent);
                } else
                if(isUrlPlayIntent)
                {
                    // Each extra is resolved under external storage; a missing value or one
                    // outside it falls back to url_list.txt or urlplayer_ in the storage root.
                    String urlListParam = realIntent.getStringExtra("URLLIST");
                    String urlList = pathInExternalStorage(urlListParam, "url_list.txt");
                    String logFileParam = realIntent.getStringExtra("LOGFILE");
                    String logFile = pathInExternalStorage(logFileParam, "urlplayer_");
                    NavigationBridge.a(urlList, logFile);
                } else
                if(realIntent.getAction() != null && realIntent.getAction().equals("com.drarino.mobile.intent.action.BreamDebugger"))
                {
                    realIntent.getStringExtra("HOST");
                } else
                {
                    // For an intent with no data both calls receive null.
                    VideoBridge.ignoreUrl(realIntent.getDataString());
                    NavigationBridge.a(realIntent.getDataString());
                }
            }
        }
    }

    /**
     * Relative paths are resolved against the canonical storage root, and the canonical result
     * must lie strictly inside that root. With root /sdcard, "lists/u.txt" gives
     * /sdcard/lists/u.txt. "../etc/x" canonicalises to /etc/x, fails the prefix test, and the
     * default path is returned instead.
     */
    private static String pathInExternalStorage(String requested, String defaultName)
    {
        File base = Environment.getExternalStorageDirectory();
        if(requested != null)
        {
            try
            {
                File baseDir = base.getCanonicalFile();
                File candidate = new File(requested);
                if(!candidate.isAbsolute())
                {
                    candidate = new File(baseDir, requested);
                }
                String path = candidate.getCanonicalPath();
                // The trailing separator keeps a sibling such as /sdcard2 from matching /sdcard
                // and rejects the root itself.
                if(path.startsWith(baseDir.getPath() + File.separator))
                {
                    return path;
                }
            }
            catch(IOException ex) { }
        }
        // Also reached when canonicalisation throws IOException; the fallback is built from the
        // non-canonical base.
        return (new File(base, defaultName)).getPath();
    }
}
