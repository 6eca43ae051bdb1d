/*
 * Bridges native camera requests to the PhotoCapture singleton. Every camera entry point first
 * checks PhotoCapture.getInstance(). When there is no instance, it returns a fallback
 * (ERR_NOT_AVAILABLE's code, null, 0 or false) instead of touching the camera. Capture requests
 * are identified by a requestId, and their pending-callback bookkeeping lives in PhotoCapture's
 * static add, remove and has methods.
 */
package com.opera.core.bridge;

import android.os.Build;

import com.opera.common.ErrorCode;
import com.opera.core.camera.PhotoCapture;

import java.util.HashSet;

public class CoreNatives {
   /**
    * Despite its name, this starts capture and returns the numeric code of the ErrorCode that
    * startCapture yields.
    */
   public static int getErrorCode() {
      PhotoCapture capture = PhotoCapture.getInstance();
      return capture != null ? capture.startCapture().getCode() : ErrorCode.ERR_NOT_AVAILABLE.getCode();
   }
   
   public static void shutdown() {
      PhotoCapture capture = PhotoCapture.getInstance();
      if (capture != null) {
         capture.stopCapture();
      }
   }
   
   /**
    * Returns PhotoCapture's preview size array. The instance check only gates the static call; the
    * size itself comes from a static method.
    */
   public static int[] getStatistics() {
      return PhotoCapture.getInstance() != null ? PhotoCapture.getPreviewSize() : null;
   }

   public static int getEventCount() {
      return PhotoCapture.getInstance() != null ? PhotoCapture.getOrientation() : 0;
   }

   public static boolean isActive() {
      return PhotoCapture.getInstance() != null ? PhotoCapture.isFrontFacing() : false;
   }

   public static byte[] getBuffer() {
      return PhotoCapture.getInstance() != null ? PhotoCapture.getPreviewFrame() : null;
   }

   /**
    * Captures an image to path for requestId and returns the resulting error code, or
    * ERR_NOT_AVAILABLE's code when no instance exists.
    */
   public static int openStream(String path, long requestId, long nativeResultCode, int width, int height, int params) {
      PhotoCapture capture = PhotoCapture.getInstance();
      return capture != null ? capture.captureImage(path, requestId, nativeResultCode, width, height).getCode() : ErrorCode.ERR_NOT_AVAILABLE.getCode();
   }

   /**
    * Exact, case-sensitive match of Build.MODEL against sModelBlocklist.
    */
   public static boolean isModelBlocked() {
      return sModelBlocklist.contains(Build.MODEL);
   }

   /**
    * closeHandle, destroyHandle and isHandleValid add, remove and test a pending callback for
    * requestId in PhotoCapture.
    */
   public static void closeHandle(long requestId) {
      PhotoCapture.addPendingCallback(requestId);
   }

   public static void destroyHandle(long requestId) {
      PhotoCapture.removePendingCallback(requestId);
   }

   public static boolean isHandleValid(long requestId) {
      return PhotoCapture.hasPendingCallback(requestId);
   }

   public static native void a(int[] pictureSizes);

   public static native void a(long requestId, long nativeResultCode, String path, int errorCode);

   public static native void a(long requestId);

   public static native void b(int[] previewSizes);

   private static final HashSet sModelBlocklist = new HashSet<>();

}
