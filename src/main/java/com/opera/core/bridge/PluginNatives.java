/*
 * Native-facing plugin hooks. Each Java method fetches the OperaPluginManager singleton for the
 * current Activity and forwards its arguments to one manager method, so most behaviour lives in
 * the manager. The Java names often differ from what is called: destroyPlugin shows a full-screen
 * plugin and hidePlugin unregisters one. Two methods read a plugin's SurfaceTexture pair after
 * waiting on its textureHolder's syncPoint. getSurfaceFromView turns a manager-supplied
 * SurfaceView into a Surface.
 */
package com.opera.core.bridge;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.opera.common.AppHelper;
import com.opera.plugins.OperaPluginManager;
import com.opera.plugins.PluginState;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class PluginNatives {
   public static native long a(EGLDisplay sharedContext, EGLContext shareContext, int widthHint, int heightHint, boolean textureHint);

   public static native boolean a(EGLConfig config, EGLDisplay configId);

   public static native void a(EGLDisplay resource, long format);

   public static native void a(long resource, boolean format);

   public static native void b(long resource, boolean format);

   public static native void c(long resource);

   public static native boolean d(long inContext);

   public static native void a();

   public static native void a(long surfaceId, long buffer);

   public static native void b(long surfaceId);

   public static native void a(long textureId);

   public static native void a(long pluginId, char key);

   public static native void a(long id, int state);

   public static native void a(long pluginId, int left, int bufferIndex, int top);

   public static native void a(long resource, int format, int left);

   public static native void a(long id, int fd, int resource, int format, boolean value, boolean flag, int argument0, int argument1);

   public static native boolean b();

   /**
    * Has the manager refresh its plugin directory list and returns the resulting string.
    */
   public static String getPluginDirectories() {
      return OperaPluginManager.getInstance(AppHelper.getActivity()).refreshPluginDirectories();
   }

   public static String getPluginPath() {
      return OperaPluginManager.getInstance(AppHelper.getActivity()).getPluginDataDirectory();
   }

   /**
    * Delegates to loadPluginClassForLibrary, which resolves className against the given library.
    */
   public static Class loadPluginClass(String library, String className) {
      OperaPluginManager manager = OperaPluginManager.getInstance(AppHelper.getActivity());
      return manager.loadPluginClassForLibrary(library, className);
   }

   /**
    * Shows the full-screen view for resource; stopPlugin hides it again.
    */
   public static void destroyPlugin(long resource) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).showFullScreenPlugin(resource);
   }

   public static void stopPlugin(long resource) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).hideFullScreenPlugin(resource);
   }

   /**
    * Registers a plugin view with the given position, size, visibility and state. The last two
    * manager arguments are fixed to false and null for every view created here.
    */
   public static void createPluginView(long groupId, long instanceId, String pluginLib, View pluginView, int mode, int positionX, int positionY, int requestedWidth, int requestedHeight, boolean visible, int byteOffset, int requestedFixedWidth, int requestedFixedHeight, int state) {
      OperaPluginManager manager = OperaPluginManager.getInstance(AppHelper.getActivity());
      manager.registerPlugin(groupId, instanceId, pluginLib, pluginView, mode, positionX, positionY, requestedWidth, requestedHeight, visible, byteOffset, requestedFixedWidth, requestedFixedHeight, state, false, null);
   }

   /**
    * Updates position, size, visibility and fixed dimensions of the view registered under
    * instanceId.
    */
   public static void updatePluginView(long resource, long instanceId, int positionX, int positionY, int requestedWidth, int requestedHeight, boolean visible, int byteOffset, int requestedFixedWidth, int requestedFixedHeight) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).updatePluginView(instanceId, positionX, positionY, requestedWidth, requestedHeight, visible, byteOffset, requestedFixedWidth, requestedFixedHeight);
   }

   /**
    * Calls unregisterPlugin for resource.
    */
   public static void hidePlugin(long resource) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).unregisterPlugin(resource);
   }

   /**
    * Passes the flag to setOpenGLInvertContent for the plugin.
    */
   public static void setPluginVisibility(long pluginId, boolean visibility) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).setOpenGLInvertContent(pluginId, visibility);
   }

   /**
    * Locks or unlocks the plugin's OpenGL texture according to lock and returns the manager's int
    * result.
    */
   public static int getPluginState(long instanceId, boolean lock) {
      return OperaPluginManager.getInstance(AppHelper.getActivity()).lockOpenGLTexture(instanceId, lock);
   }

   /**
    * Releases the plugin's OpenGL texture, passing width along.
    */
   public static void setPluginScale(long pluginId, int width, boolean height) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).releaseOpenGLTexture(pluginId, width);
   }

   /**
    * Looks up the video SurfaceView for instanceId and converts it, giving null when there is no
    * view or no holder.
    */
   public static Surface getPluginSurface(long instanceId) {
      return getSurfaceFromView(OperaPluginManager.getInstance(AppHelper.getActivity()).getVideoSurface(instanceId));
   }

   public static void releasePluginResources(long instanceId) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).refreshPluginView(instanceId);
   }

   /**
    * Passes the four edges as the video surface's dimensions for instanceId.
    */
   public static void setPluginBounds(long instanceId, int left, int top, int right, int bottom) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).setVideoSurfaceDimensions(instanceId, left, top, right, bottom);
   }

   /**
    * Sets the plugin's power state to powerState.
    */
   public static void setPluginZOrder(long pluginId, int powerState) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).setPowerState(pluginId, powerState);
   }

   /**
    * Requests or drops keyboard focus for the plugin depending on enabled.
    */
   public static void setPluginEnabled(long pluginId, boolean enabled) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).requestKeyboardFocus(pluginId, enabled);
   }

   /**
    * Marks the plugin as the focused one, passing touchPhase through.
    */
   public static void setPluginOrientation(long pluginId, int touchPhase) {
      OperaPluginManager.getInstance(AppHelper.getActivity()).setFocusedPlugin(pluginId, touchPhase);
   }

   /**
    * Returns the SDK version the manager reports, not a plugin count.
    */
   public static int getPluginCount() {
      return OperaPluginManager.getSdkVersion();
   }

   /**
    * Only asks the manager to force a garbage collection.
    */
   public static void shutdownPluginManager() {
      OperaPluginManager.forceGarbageCollection();
   }

   /**
    * Returns the manager's Japanese-locale check as an int.
    */
   public static int getPluginManagerStatus() {
      return OperaPluginManager.isJapaneseLocale();
   }

   /**
    * Returns null for a null view or a view without a holder. Otherwise the Surface comes from the
    * holder.
    */
   public static Surface getSurfaceFromView(SurfaceView view) {
      Surface surface;
      if(view == null) {
         surface = null;
      } else {
         SurfaceHolder holder = view.getHolder();
         surface = null;
         if(holder != null) {
            surface = view.getHolder().getSurface();
         }
      }

      return surface;
   }

   public static boolean isPluginRuntimeReady() {
      // Makes sure the manager instance exists before the host is queried
      OperaPluginManager.getInstance(AppHelper.getActivity());
      return OperaPluginManager.getPluginHost().isReady();
   }

   /**
    * Like isPluginRuntimeReady, this calls getInstance with the Activity before the static
    * refreshHost call.
    */
   public static void startPluginRuntime() {
      OperaPluginManager.getInstance(AppHelper.getActivity());
      OperaPluginManager.refreshHost();
   }

   /**
    * Returns null when no plugin matches pluginId or it has no textureHolder. Otherwise it waits
    * on the holder's syncPoint with a bound of 500 and returns textureOne.
    */
   public static Object getPluginSurfaceTexture(long pluginId) {
      SurfaceTexture texture = null;
      PluginState plugin = OperaPluginManager.getInstance(null).findPlugin(pluginId, 0L);
      if(plugin != null && plugin.textureHolder != null) {
         plugin.textureHolder.syncPoint.await(500);
         texture = plugin.textureHolder.textureOne;
      }

      return texture;
   }

   /**
    * Same lookup and wait as getPluginSurfaceTexture, returning textureTwo instead.
    */
   public static Object getPluginOverlayTexture(long pluginId) {
      SurfaceTexture overlay = null;
      PluginState plugin = OperaPluginManager.getInstance(null).findPlugin(pluginId, 0L);
      if(plugin != null && plugin.textureHolder != null) {
         plugin.textureHolder.syncPoint.await(500);
         overlay = plugin.textureHolder.textureTwo;
      }

      return overlay;
   }
}
