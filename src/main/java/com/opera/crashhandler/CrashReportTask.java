/*
 * Runs the crash upload off the main thread. It picks a stack trace, then builds a multipart
 * request with form fields and a crashlog.log file assembled by CrashLogBuilder. After sending, it
 * kills the process whether or not anything was sent. For native crashes the trace comes from the
 * device log, polled until the crash dump appears; for Java crashes it is the trace string passed
 * in. Upload errors are swallowed, since the process ends regardless.
 */
package com.opera.crashhandler;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CrashReportTask extends AsyncTask {
   /**
    * The latest logcat child process, kept so onCancelled can destroy it.
    */
   Process logcatProcess;
   final CrashHandler crashHandler;
   final boolean nativeCrash;
   final String stackTrace;

   CrashReportTask(CrashHandler crashHandler, boolean nativeCrash, String stackTrace) {
      this.crashHandler = crashHandler;
      this.nativeCrash = nativeCrash;
      this.stackTrace = stackTrace;
   }

   /**
    * Runs on AsyncTask's background thread; the result is always null.
    */
   @Override
   protected final Object doInBackground(Object[] params) {
      return this.uploadReport();
   }

   private Void uploadReport() {
      String stackTrace;
      if(this.nativeCrash) {
         stackTrace = this.readLogcat();
      } else {
         // Strips each frame's leading spaces or tabs and "at ", so "\tat Foo.bar(Foo.java:5)"
         // becomes "Foo.bar(Foo.java:5)".
         stackTrace = this.stackTrace != null?this.stackTrace.replaceAll("[ \t]*at ", ""):null;
      }

      // With no trace, nothing is uploaded, but the process is still killed below.
      if(stackTrace != null) {
         try {
            // The endpoint can be overridden with the drarino.crash.url system property.
            MultipartUploader uploader = new MultipartUploader(System.getProperty("drarino.crash.url", "http://crash-reports.example/upload.php"));
            uploader.writeFormField("email", "crashhandler@crash-reports.example");
            uploader.writeFormField("url", CrashInfo.getLatestUrlWithoutQuery());
            uploader.writeFormField("userComments", this.crashHandler.crashInfo.buildExtraInfo());
            CrashLogBuilder crashLogBuilder = new CrashLogBuilder(this.crashHandler.crashInfo);
            StringBuilder allData = new StringBuilder();
            crashLogBuilder.appendReport(this.nativeCrash, stackTrace, allData);
            // The assembled report is sent as UTF-8 bytes under the file name crashlog.log.
            uploader.writeFile(new ByteArrayInputStream(allData.toString().getBytes("UTF-8")), "crashlog.log");
            uploader.finish();
            uploader.readResponse();
         } catch (IllegalAccessError e) {
            ;
         } catch (IllegalStateException e) {
            ;
         } catch (IOException e) {
            ;
         }
      }

      CrashHandler.killCurrentProcess();
      return null;
   }

   @Override
   protected final void onCancelled() {
      this.logcatProcess.destroy();
   }

   /**
    * Returns the last dump read even if the marker count never passed 200, and null on an I/O
    * failure or interruption.
    */
   private String readLogcat() {
      String logLines = null;

      try {
         Pattern pattern = Pattern.compile("I/DEBUG   \\([ ]*[0-9]+\\): ");
         boolean found = false;

         // Retries until the native crash dump shows up in the log
         for(int attempt = 0; attempt < 3 && !found; ++attempt) {
            // logcat -d prints the current buffer and exits, so each attempt reads a fresh
            // snapshot.
            this.logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            logLines = CrashLogBuilder.readStream(this.logcatProcess.getInputStream());
            if(logLines != null) {
               Matcher matcher = pattern.matcher(logLines);
               int count = 0;

               // Counts matches of the I/DEBUG prefix with any process id. The 201st match marks
               // the dump as present and stops counting.
               while(matcher.find()) {
                  count++;
                  if(count > 200) {
                     found = true;
                     break;
                  }
               }

               if(!found) {
                  // Waits 2000 ms before the next snapshot. When readStream returns null, the loop
                  // retries without waiting.
                  Thread.sleep(2000L);
               }
            }
         }
      } catch (IOException e) {
         logLines = null;
      } catch (InterruptedException e) {
         logLines = null;
      }

      return logLines;
   }
}
