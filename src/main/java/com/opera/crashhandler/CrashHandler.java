/*
 * Collects crash context through static calls and hands it to this Service by Intent; the service
 * rebuilds it and starts an upload. sendCrashReport packs CrashInfo's static values into extras.
 * handleIntent, reached from either start callback, copies them back into CrashInfo under the same
 * keys before creating a CrashInfo and running CrashReportTask. The key strings in those two
 * methods must therefore stay identical. Nothing is sent until setAppContext has stored a context.
 */
package com.opera.crashhandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.RejectedExecutionException;

public class CrashHandler extends Service {
   /**
    * Built in handleIntent and read by CrashReportTask while it composes the upload.
    */
   CrashInfo crashInfo;
   /**
    * Serves as the Intent's context and starts the service; it stays null until setAppContext is
    * called.
    */
   private static Context appContext = null;

   public static void setAppContext(Context context) {
	   appContext = context;
   }
   
   public static void reportNativeCrash() {
      sendCrashReport(true, null);
   }

   public static void reportJavaCrash(Throwable tr) {
      sendCrashReport(false, tr);
   }

   /**
    * Returns silently without a context. The proc maps are fetched twice: once for the debug log
    * and once for the offsets extra.
    */
   private static void sendCrashReport(boolean isNativeCrash, Throwable tr) {
	  if (appContext == null)
		  return;
	  
      LogCategory.DEFAULT.log(LogLevel.DEBUG, CrashInfo.getProcMaps());
      Intent intent = new Intent(appContext, CrashHandler.class);
      intent.putExtra("activeUrl", CrashInfo.getActiveUrl());
      intent.putExtra("latestUrl", CrashInfo.getLatestUrl());
      intent.putExtra("nativeCrash", isNativeCrash);
      intent.putExtra("offsets", CrashInfo.getProcMaps());
      intent.putExtra("previousVersionCode", CrashInfo.getPreviousVersionCode());
      intent.putExtra("status", CrashInfo.getStatus());
      intent.putExtra("tabs", CrashInfo.getOpenTabsText());
      // A Java crash also carries its printed stack trace. An UnsatisfiedLinkError adds MD5s of
      // the opera and bream libraries. When application info exists, it also adds a listing of the
      // library directory and its free bytes.
      if(!isNativeCrash) {
         StringWriter stackTrace = new StringWriter();
         tr.printStackTrace(new PrintWriter(stackTrace));
         intent.putExtra("javaStackTrace", stackTrace.toString());
         if(tr instanceof UnsatisfiedLinkError) {
            if(AppHelper.getApplicationInfo() != null) {
               intent.putExtra("libListing", AppHelper.execCommand("ls -l " + AppHelper.getLibDir()));
               intent.putExtra("libFreeSpaceBytes", AppHelper.getFreeStorageBytes());
            }

            intent.putExtra("liboperaMD5", AppHelper.md5OfFile(new File(AppHelper.getLibraryPath("opera"))));
            intent.putExtra("libbreamMD5", AppHelper.md5OfFile(new File(AppHelper.getLibraryPath("bream"))));
         }
      }

      try {
         appContext.startService(intent);
      } catch (RejectedExecutionException e) {
         // There are too many threads running in the system. We cannot start a new service. Give up
         // sending crash report.
         LogCategory.DEFAULT.log(LogLevel.ERROR, "Unable to start Browser Crash Handler due to too many active threads in system.");
      }
   }

   /**
    * Both start callbacks route to handleIntent, so each delivered Intent is handled the same way
    * whichever one the platform invokes.
    */
   @Override
   public void onStart(Intent intent, int startId) {
      this.handleIntent(intent);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      return this.handleIntent(intent);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return new CrashHandlerBinder(this);
   }

   /**
    * A missing libFreeSpaceBytes extra becomes -1. START_NOT_STICKY tells the system not to
    * recreate the service if it is killed with no pending start.
    */
   private int handleIntent(Intent intent) {
      if(intent != null) {
         Bundle extras = intent.getExtras();
         if(extras != null) {
            CrashInfo.setActiveUrl(extras.getString("activeUrl"));
            CrashInfo.setLatestUrl(extras.getString("latestUrl"));
            CrashInfo.setProcMaps(extras.getString("offsets"));
            CrashInfo.setPreviousVersionCode(extras.getInt("previousVersionCode"));
            CrashInfo.setStatus(extras.getString("status"));
            CrashInfo.setOpenTabsText(extras.getString("tabs"));
            CrashInfo.setLibDirListing(extras.getString("libListing"));
            CrashInfo.setLibDirFreeBytes(extras.getLong("libFreeSpaceBytes", -1L));
            CrashInfo.setOperaLibMd5(extras.getString("liboperaMD5"));
            CrashInfo.setBreamLibMd5(extras.getString("libbreamMD5"));
         }

         // Created before the task starts, because CrashReportTask reads crashHandler.crashInfo
         // when building the report.
         this.crashInfo = new CrashInfo(this);
         boolean isNativeCrash = extras.getBoolean("nativeCrash");
         String javaStackTrace = extras.getString("javaStackTrace");
         (new CrashReportTask(this, isNativeCrash, javaStackTrace)).execute(new Void[0]);
      }

      return START_NOT_STICKY;
   }

   /**
    * Called by CrashReportTask to end the process once reporting is over.
    */
   public static void killCurrentProcess() {
      android.os.Process.killProcess(android.os.Process.myPid());
   }

   /**
    * triggerCrash and the two private paths all throw the same RuntimeException. Each path adds
    * its own frame above throwCrashOnDemand in the stack trace.
    */
   public static void triggerCrash() {
      throwCrashOnDemand();
   }

   private static void triggerCrashPath1() {
      throwCrashOnDemand();
   }

   private static void triggerCrashPath2() {
      throwCrashOnDemand();
   }

   private static void throwCrashOnDemand() {
      throw new RuntimeException("CRASH ON DEMAND!");
   }
}
