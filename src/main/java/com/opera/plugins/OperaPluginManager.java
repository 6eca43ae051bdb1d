/*
 * Finds installed native plugin packages, checks them, and tracks the running plugin instances for
 * each browser window, mapping their page geometry onto the screen. getInstance builds the single
 * manager on the application context and registers a package-change receiver.
 * refreshPluginDirectories then fills the index-aligned lists pluginDirectories and
 * pluginPackages, which findPackageNameForLibrary later uses to turn a library path into a package
 * name. registerPlugin, updatePluginView and unregisterPlugin maintain PluginGroup entries holding
 * PluginState records, and updateWindowPosition feeds window origin and zoom into
 * updatePluginPosition to place, hide and attach each plugin. Pause, resume, full-screen, focus,
 * touch and key handling all share the pluginGroups lock and the focusLock, and unregisterPlugin
 * takes them in a fixed order.
 */
package com.opera.plugins;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.HONEYCOMB;
import static android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
import static android.os.Build.VERSION_CODES.JELLY_BEAN;
import static com.opera.common.logging.LogLevel.DEBUG;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.opera.common.AppHelper;
import com.opera.common.EglHelper;
import com.opera.common.GLSurfaceBase;
import com.opera.common.logging.LogCategory;
import com.opera.core.bridge.PluginNatives;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class OperaPluginManager
{
  /**
   * Query used by refreshPluginDirectories to list the services that declare themselves plugins.
   */
  private static final Intent pluginIntent =
      new Intent("android.webkit.PLUGIN");

  /**
   * Certificate compared with every signer of a candidate package in getPluginPackageInfo; a
   * package is accepted only when one of its signatures equals this one.
   */
  private static final Signature flashSignature = new Signature(
      "308204c5308203ada003020102020900d7cb412f75f4887e300d06092a864886f70d010105050030819d310b3009060355040613025553311330110603550408130a43616c69666f726e69613111300f0603550407130853616e204a6f736531233021060355040a131a41646f62652053797374656d7320496e636f72706f7261746564311c301a060355040b1313496e666f726d6174696f6e2053797374656d73312330210603550403131a41646f62652053797374656d7320496e636f72706f7261746564301e170d3039313030313030323331345a170d3337303231363030323331345a30819d310b3009060355040613025553311330110603550408130a43616c69666f726e69613111300f0603550407130853616e204a6f736531233021060355040a131a41646f62652053797374656d7320496e636f72706f7261746564311c301a060355040b1313496e666f726d6174696f6e2053797374656d73312330210603550403131a41646f62652053797374656d7320496e636f72706f726174656430820120300d06092a864886f70d01010105000382010d0030820108028201010099724f3e05bbd78843794f357776e04b340e13cb1c9ccb3044865180d7d8fec8166c5bbd876da8b80aa71eb6ba3d4d3455c9a8de162d24a25c4c1cd04c9523affd06a279fc8f0d018f242486bdbb2dbfbf6fcb21ed567879091928b876f7ccebc7bccef157366ebe74e33ae1d7e9373091adab8327482154afc0693a549522f8c796dd84d16e24bb221f5dbb809ca56dd2b6e799c5fa06b6d9c5c09ada54ea4c5db1523a9794ed22a3889e5e05b29f8ee0a8d61efe07ae28f65dece2ff7edc5b1416d7c7aad7f0d35e8f4a4b964dbf50ae9aa6d620157770d974131b3e7e3abd6d163d65758e2f0822db9c88598b9db6263d963d13942c91fc5efe34fc1e06e3020103a382010630820102301d0603551d0e041604145af418e419a639e1657db960996364a37ef20d403081d20603551d230481ca3081c780145af418e419a639e1657db960996364a37ef20d40a181a3a481a030819d310b3009060355040613025553311330110603550408130a43616c69666f726e69613111300f0603550407130853616e204a6f736531233021060355040a131a41646f62652053797374656d7320496e636f72706f7261746564311c301a060355040b1313496e666f726d6174696f6e2053797374656d73312330210603550403131a41646f62652053797374656d7320496e636f72706f7261746564820900d7cb412f75f4887e300c0603551d13040530030101ff300d06092a864886f70d0101050500038201010076c2a11fe303359689c2ebc7b2c398eff8c3f9ad545cdbac75df63bf7b5395b6988d1842d6aa1556d595b5692e08224d667a4c9c438f05e74906c53dd8016dde7004068866f01846365efd146e9bfaa48c9ecf657f87b97c757da11f225c4a24177bf2d7188e6cce2a70a1e8a841a14471eb51457398b8a0addd8b6c8c1538ca8f1e40b4d8b960009ea22c188d28924813d2c0b4a4d334b7cf05507e1fcf0a06fe946c7ffc435e173af6fc3e3400643710acc806f830a14788291d46f2feed9fb5c70423ca747ed1572d752894ac1f19f93989766308579393fabb43649aa8806a313b1ab9a50922a44c2467b9062037f2da0d484d9ffd8fe628eeea629ba637");

  /**
   * Created on the first getInstance call and returned by every later call.
   */
  private static OperaPluginManager instance = null;
  /**
   * Shared by all callers; registerPlugin throws while it is null, and the full-screen methods
   * return early.
   */
  private static OperaPluginSurfacesManager surfacesManager = null;
  /**
   * Queried by updateWindowPosition(null) once for each group, so it must be set before that call.
   */
  private static PluginListener pluginListener = null;

  /**
   * Set by handleOnPause and togglePauseAllPlugins and cleared on resume; while true,
   * updatePluginPosition and redrawPlugins do nothing.
   */
  boolean paused = false;
  /**
   * Non-null while a plugin is shown full screen; pause, resume and redraw then act on this plugin
   * alone.
   */
  PluginState fullScreenPlugin = null;
  /**
   * PluginGroup entries, each holding PluginState records; every traversal and change of the
   * groups locks this list.
   */
  List pluginGroups = new ArrayList();

  /**
   * Lock guarding the focused plugin and the clip region.
   */
  private Rect focusLock = new Rect();
  /**
   * Assigned by setClipRegion under focusLock; touch and key routing do nothing while it is null,
   * and otherwise intersect it with the focused plugin's rectangle.
   */
  private Region clipRegion = null;
  /**
   * Target of touch and key routing; set by setFocusedPlugin and cleared when that plugin is
   * unregistered.
   */
  private PluginState focusedPlugin = null;
  /**
   * Region last built by updateWindowPosition.
   */
  private Region visibleRegion = null;
  /**
   * Makes handleTouchEvent send the outside-touch notice only once; it is reset whenever a plugin
   * gains focus.
   */
  private boolean focusLost = false;

  /**
   * Result of the last refresh: 0 when no directory was accepted, 1 when the only accepted package
   * is the special-cased one, 2 otherwise.
   */
  private Integer pluginState = Integer.valueOf(0);

  /**
   * showFullScreenPlugin proceeds only from NO_FULLSCREEN and moves the state to
   * FULLSCREEN_REQUESTED; any other change arrives through setFullScreenState. Volatile because it
   * is read without a lock.
   */
  private volatile FullScreenState fullScreenState =
      FullScreenState.NO_FULLSCREEN;
  /**
   * Wake lock held while any plugin requests to stay awake.
   */
  private PowerManager.WakeLock wakeLock = null;
  /**
   * Posted by handleOnResume with a delay; any pending copy is removed first, so repeated resumes
   * leave a single queued task.
   */
  final Runnable refreshTask = new RefreshTask(this);
  /**
   * Time and plugin-space position of the last touch delivered, used to throttle move events.
   */
  private long lastTouchTime = 0;
  private int lastTouchX = 0;
  private int lastTouchY = 0;

  /**
   * Static resume path that receives the manager explicitly. It returns early, with paused
   * unchanged, when no surfaces group exists.
   */
  static void handleOnResumeUIThread(OperaPluginManager manager)
  {
    LogCategory.DISPLAY.log(DEBUG, String.format(
        "[tid=%d] handleOnResumeUIThread", Thread.currentThread().getId()));
    OperaPluginSurfacesGroup group = OperaPluginSurfacesGroup.getInstance();
    if (group == null) return;

    group.logTopViewHierarchy();
    // Cleared before the loop because updatePluginPosition returns at once while paused, which
    // would leave every plugin unplaced.
    manager.paused = false;
    synchronized (manager.pluginGroups)
    {
      if (manager.fullScreenPlugin != null)
      {
        // A full-screen plugin is resumed alone; the other plugins stay as they were.
        PluginNatives.a(manager.fullScreenPlugin.instanceId, false);
        manager.paused = false;
        return;
      }

      for (Iterator groups = manager.pluginGroups.iterator(); groups.hasNext();)
      {
        PluginGroup grp = (PluginGroup)groups.next();
        Iterator iterator = grp.plugins.iterator();
        while (iterator.hasNext())
        {
          PluginState pluginState = (PluginState)iterator.next();
          PluginNatives.a(pluginState.instanceId, false);
          // Recomputes geometry first; a stopped plugin is then also handed its computed width and
          // height.
          manager.updatePluginPosition(pluginState, pluginState.group);
          if (pluginState.isStopped())
            PluginNatives.a(pluginState.instanceId,
                pluginState.computedWidth, pluginState.computedHeight);
          // The callback is optional, so only plugins registered with one are notified.
          if (pluginState.callback != null)
            pluginState.callback.resumePlugin();
        }
      }
    }
  }

  /**
   * Private so that getInstance is the only way to build the manager; both lists start empty until
   * refreshPluginDirectories fills them.
   */
  private OperaPluginManager(Context context)
  {
    this.context = context;
    pluginDirectories = new ArrayList();
    pluginPackages = new ArrayList();
  }

  Context context;
  List pluginDirectories;
  List pluginPackages;

  /**
   * Non-zero after a refresh that accepted at least one plugin directory.
   */
  public final boolean hasActivePlugins()
  {
    return pluginState.intValue() != 0;
  }

  /**
   * Lazily creates the singleton. A null context falls back to the current activity, and
   * IllegalArgumentException is thrown only if that is null as well. The application context is
   * stored so the manager does not keep an activity. Once the manager exists, the argument is
   * ignored.
   */
  public static OperaPluginManager getInstance(Context c)
  {
    if (instance == null)
    {
      if (c == null)
        c = AppHelper.getActivity();
      if (c == null)
        throw new IllegalArgumentException("Context is null");

      instance = new OperaPluginManager(c.getApplicationContext());

      // register package change listener for plugins management
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_PACKAGE_ADDED);
      filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      // Package broadcasts carry a package: data URI, and a filter that names no data scheme does
      // not match intents that carry data.
      filter.addDataScheme("package");
      instance.context.registerReceiver(new PackageChangeReceiver(instance),
          new IntentFilter(filter));
    }
    return instance;
  }

  public static void setSurfacesManager(OperaPluginSurfacesManager sm)
  {
    surfacesManager = sm;
  }

  public static void setPluginListener(PluginListener listener)
  {
    pluginListener = listener;
  }

  /**
   * Only builds the path under the app's data directory; the directory itself is not created here.
   */
  public final String getPluginDataDirectory()
  {
    return context.getApplicationInfo().dataDir + "/plugins_data";
  }

  /**
   * Retrieves package info and verifies permission, version and signature.
   *
   * @param packageName plugin package
   * @return package information object for valid plugin package,
   *         otherwise null
   */
  private PackageInfo getPluginPackageInfo(String packageName)
  {
    PackageInfo packageInfo = null;
    try
    {
      // Both flags are needed because the permission and signature arrays are read below; without
      // them the arrays would be absent and the package rejected.
      packageInfo = context.getPackageManager().getPackageInfo(packageName,
          PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      LogCategory.PLUGIN.log(DEBUG, "Unable to load plugin package: "
          + packageName);
    }
    if (packageInfo == null) return null;

    // A package counts as a plugin only if it requests the webkit plugin permission; a null or
    // non-matching list rejects it.
    String[] requestedPermissions = packageInfo.requestedPermissions;
    boolean isPlugin = false;

    if (requestedPermissions != null)
    {
      for (String perm : requestedPermissions)
      {
        if ("android.webkit.permission.PLUGIN".equals(perm))
        {
          isPlugin = true;
          break;
        }
      }
    }

    if (!isPlugin) return null;
    LogCategory.PLUGIN.log(DEBUG,
        String.format("checkPluginPackage(): packageCode: %d, packageName: %s",
            packageInfo.versionCode, packageName));

    // From API 16 on, every package is rejected here, whatever its version or signature.
    if (SDK_INT >= JELLY_BEAN)
    {
      LogCategory.PLUGIN.log(DEBUG,
          "Adobe Flash Player is not supported in Opera Mobile on Android 4.1+");
      return null;
    }

    // On API 14 and 15, every package needs external-image support from EGL, and the special-cased
    // package also needs versionCode 111112000 or higher.
    if (SDK_INT >= ICE_CREAM_SANDWICH)
    {
      if (!EglHelper.supportsExternalImage())
      {
        LogCategory.PLUGIN.log(DEBUG,
            "OpenGL doesn't support SurfaceTexture drawing model, Flash Player will be disabled");
        return null;
      }

      if (packageName.equals("com.adobe.flashplayer")
          && packageInfo.versionCode < 111112000)
      {
        LogCategory.PLUGIN.log(DEBUG,
            String.format("Adobe Flash Player version %s is not supported "
                + "in Opera Mobile on Android 4.0+", packageInfo.versionName));
        return null;
      }
    }

    // check Adobe Flash Player version for HoneyComb
    if (SDK_INT >= HONEYCOMB
        && packageName.equals("com.adobe.flashplayer")
        && packageInfo.versionCode < 103000000)
    {
      // The check above this line applies from API 11 on and only to the special-cased package:
      // versionCode 103000000 passes, and 102999999 is rejected.
      LogCategory.PLUGIN.log(DEBUG,
          String.format("Adobe Flash Player version %s is not supported in Opera Mobile on Android 3.0+",
              packageInfo.versionName));
      return null;
    }

    // The signature test applies to every package that got this far, not only the special-cased
    // one; a null signature array rejects the package.
    Signature[] signatures = packageInfo.signatures;
    if (signatures != null)
    {
      for (Signature sign : signatures)
      {
        if (flashSignature.equals(sign)) return packageInfo;
      }
    }
    return null;
  }

  /**
   * The root view is cast directly, so callers get whatever AppHelper holds as the root, typed as
   * GLSurfaceBase.
   */
  public static GLSurfaceBase getPluginHost()
  {
    return (GLSurfaceBase)AppHelper.getRootView();
  }

  /**
   * Rebuilds the plugin directory list from installed services and returns it as a colon-separated
   * string. It also recomputes pluginState.
   */
  public String refreshPluginDirectories()
  {
    // Asks the host to render before the package scan begins.
    if ((GLSurfaceBase)AppHelper.getRootView() != null)
      ((GLSurfaceBase)AppHelper.getRootView()).requestRender();

    // The lock is held for the whole rebuild so that findPackageNameForLibrary never sees the two
    // lists half filled.
    synchronized (pluginDirectories)
    {
      // Both lists are cleared and later appended together, so index i of pluginDirectories always
      // pairs with index i of pluginPackages.
      pluginDirectories.clear();
      pluginPackages.clear();
      List<ResolveInfo> list = context.getPackageManager().queryIntentServices(
          pluginIntent,
          PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
      boolean flashOnly = false;
      // A service is dropped if it has no service info or metadata, if its "type" metadata is not
      // "native", if its package fails the checks, or if its class cannot be loaded.
      for (ResolveInfo resolveInfo : list)
      {
        ServiceInfo service = resolveInfo.serviceInfo;
        if (service != null && service.metaData != null)
        {
          // only native plugins are accepted
          String type = service.metaData.getString("type");
          if (!"native".equals(type))
          {
            LogCategory.PLUGIN.log(DEBUG,
                "Unrecognized plugin type: " + type);
            service = null;
          }
        }
        else
        {
          service = null;
        }

        if (service == null) continue;

        PackageInfo packageInfo = getPluginPackageInfo(service.packageName);

        if (packageInfo == null) continue;

        Class c = loadPluginClass(service.packageName, service.name);
        if (c == null) continue;

        // The library directory is derived from the package data directory; a directory already in
        // the list is skipped, so each package is listed at most once.
        String libraryDir = packageInfo.applicationInfo.dataDir + "/lib";
        if (pluginDirectories.contains(libraryDir)) continue;

        // The special-cased package is accepted only if a matching library file exists in its lib
        // directory or at one of the two fixed system paths.
        if (service.packageName.equals("com.adobe.flashplayer"))
        {
          File file = new File("/system/lib/libflashplayer.so");
          boolean inSystemPlugins = new File("/system/lib/plugins/com.adobe.flashplayer/libflashplayer.so").exists();
          File plugDir = new File(libraryDir);
          File[] plugFiles = plugDir.listFiles(new FlashLibraryFilter(this));
          if (!((plugFiles != null && plugFiles.length > 0)
              || file.exists()
              || inSystemPlugins))
            continue;
          // Set by any accepted special-cased package and never cleared in this pass; it decides
          // between state 1 and state 2 below.
          flashOnly = true;
        }

        pluginPackages.add(packageInfo);
        pluginDirectories.add(libraryDir);
        LogCategory.PLUGIN.log(
            DEBUG,
            String.format("[tid=%d] refreshPluginDirectories: packageName=%s, class=%s",
                Thread.currentThread().getId(), service.packageName,
                service.name));
      }

      synchronized (pluginState)
      {
        // Examples: nothing accepted gives 0; only the special-cased package gives 1; that package
        // plus one other, or any single other package, gives 2.
        if (pluginDirectories.size() == 0)
          pluginState = Integer.valueOf(0);
        else if (flashOnly && pluginDirectories.size() == 1)
          pluginState = Integer.valueOf(1);
        else
          pluginState = Integer.valueOf(2);
      }

      // Example: ["/a/lib", "/b/lib"] becomes "/a/lib:/b/lib", and an empty list yields the empty
      // string.
      StringBuffer ret = new StringBuffer();
      for (Iterator it = pluginDirectories.iterator(); it.hasNext();)
      {
        ret.append((String)it.next());
        if (it.hasNext()) ret.append(":");
      }
      return ret.toString();
    }
  }

  /**
   * Loads a class from another installed package through a package context created with its code
   * included. Every failure is logged and turned into null, so callers only test the result for
   * null.
   */
  private Class loadPluginClass(String packageName, String className)
  {
    Context pluginContext = null;

    try
    {
      // CONTEXT_INCLUDE_CODE makes the context's class loader able to load the package's classes,
      // and CONTEXT_IGNORE_SECURITY lets the code load even when the package runs under a
      // different user ID.
      pluginContext = context.createPackageContext(packageName,
          Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      LogCategory.PLUGIN.log(
          DEBUG,
          "OperaPluginManager.loadPluginClassForPkg(): Unable to create plugin context " +
              packageName);
    }

    if (pluginContext != null)
    {
      ClassLoader pluginCL = pluginContext.getClassLoader();
      if (pluginCL != null)
      {
        if (className != null)
        {
          try
          {
            Class cls = pluginCL.loadClass(className);
            LogCategory.PLUGIN.log(
                DEBUG,
                String.format("[tid=%d] OperaPluginManager.loadPluginClassForPkg(): loaded plugin class %s in package %s",
                    Thread.currentThread().getId(),
                    cls.getCanonicalName(), packageName));
            return cls;
          }
          catch (ClassNotFoundException e)
          {
            LogCategory.PLUGIN.log(
                DEBUG,
                "OperaPluginManager.loadPluginClassForPkg(): Unable to find plugin class " +
                    className + " in package " + packageName);
          }
        }
        else
          LogCategory.PLUGIN.log(DEBUG,
              "OperaPluginManager.loadPluginClassForPkg(): className is null");
      }
      else
        LogCategory.PLUGIN.log(DEBUG,
            "OperaPluginManager.loadPluginClassForPkg(): pluginCL is null");
    }
    return null;
  }

  /**
   * Maps a library file to the package whose lib directory holds it. It returns null for a null,
   * empty, missing or non-file path, and when no directory matches.
   */
  private String findPackageNameForLibrary(String lib)
  {
    File fs;
    String ret = null;
    if (lib == null || lib.length() == 0
        || !(fs = new File(lib)).exists() || !fs.isFile())
      return null;

    synchronized (pluginDirectories)
    {
      for (int i = 0; i < pluginDirectories.size(); i++)
      {
        try
        {
          File libDir = new File((String)pluginDirectories.get(i));
          if (!libDir.exists() || !libDir.isDirectory()) continue;
          // Builds the candidate path from the directory's canonical path plus the library file
          // name, then requires that the canonical paths agree.
          File searchFs =
              new File(AppHelper.getCanonicalPath(libDir.getCanonicalPath())
                  + "/" + fs.getName());
          if (searchFs.exists()
              && searchFs.isFile()
              && AppHelper.getCanonicalPath(fs.getCanonicalPath())
                  .equals(searchFs.getCanonicalPath()))
          {
            // Relies on the two lists staying index-aligned; the first directory that matches
            // wins.
            ret = ((PackageInfo)pluginPackages.get(i)).packageName;
            break;
          }
        }
        catch (IOException e)
        {
          // An I/O error on one directory is logged, and the search moves on to the next
          // directory.
          LogCategory.PLUGIN.log(DEBUG, "findPackageNameForLibrary: exception "
              + e.getMessage());
        }
      }
    }
    return ret;
  }

  /**
   * The two fixed system library paths sit outside every package lib directory, so they map
   * straight to the special-cased package name; every other path goes through the directory
   * lookup.
   */
  public final Class loadPluginClassForLibrary(String lib, String cls)
  {
    String pkgName = null;
    if (lib != null
        && (lib.equals("/system/lib/libflashplayer.so") ||
            lib.equals("/system/lib/plugins/com.adobe.flashplayer/libflashplayer.so")))
      pkgName = "com.adobe.flashplayer";
    else pkgName = findPackageNameForLibrary(lib);
    if (pkgName == null)
    {
      LogCategory.PLUGIN.log(
          DEBUG,
          "OperaPluginManager.loadPluginClassForLib(): Unable to resolve " +
              lib + " to a plugin package name");
      return null;
    }
    return loadPluginClass(pkgName, cls);
  }

  public final void setFullScreenState(FullScreenState state)
  {
    fullScreenState = state;
  }

  /**
   * Skips if there is no surfaces manager, a plugin is already full screen, the id is unknown, or
   * the full-screen state is not NO_FULLSCREEN. Otherwise it marks the state as requested,
   * detaches the surface from its old parent, and hands it to the surfaces manager under the root
   * view's parent.
   */
  public final void showFullScreenPlugin(long instanceId)
  {
    PluginState pluginState = findPlugin(instanceId, 0L);
    if (surfacesManager == null || fullScreenPlugin != null ||
        pluginState == null
        || fullScreenState != FullScreenState.NO_FULLSCREEN)
    {
      LogCategory.PLUGIN.log(DEBUG,
          String.format("showFullScreenPlugin(%d) SKIP IT, already in fullscreen",
              instanceId));
      return;
    }
    fullScreenState = FullScreenState.FULLSCREEN_REQUESTED;

    LogCategory.PLUGIN.log(DEBUG,
        String.format("showFullScreenPlugin(%d)", instanceId));
    pluginState.fullscreen = true;

    // detach the layout from previous parent
    pluginState.surface.removeView();

    // add it to full screen view group
    ViewGroup parent = (ViewGroup)((GLSurfaceBase)AppHelper.getRootView()).getParent();
    surfacesManager.showFullscreen(pluginState.surface, parent);

    // Set last, so that pause, resume and redraw only switch to full-screen handling once the view
    // has been moved.
    fullScreenPlugin = pluginState;
  }

  /**
   * The id must name a registered plugin, but the plugin restored is the current full-screen one.
   * Marking position and size dirty makes the next geometry pass recompute it before
   * fullScreenPlugin is cleared.
   */
  public final synchronized void hideFullScreenPlugin(long instanceId)
  {
    PluginState pluginState = findPlugin(instanceId, 0L);
    if (surfacesManager == null || fullScreenPlugin == null ||
        pluginState == null)
      return;

    LogCategory.PLUGIN.log(DEBUG,
        String.format("hideFullScreenPlugin(%d)", instanceId));
    fullScreenPlugin.fullscreen = false;
    fullScreenPlugin.positionDirty = true;

    // force layout computation
    fullScreenPlugin.sizeDirty = true;

    surfacesManager.hideFullScreenPlugin();

    if (fullScreenPlugin != null)
    {
      updatePluginPosition(fullScreenPlugin, fullScreenPlugin.group);
      fullScreenPlugin = null;
    }
  }

  /**
   * A groupId of 0 matches every group; the first plugin in list order with the instance id is
   * returned, or null if there is none.
   */
  public final PluginState findPlugin(long instanceId, long groupId)
  {
    synchronized (pluginGroups)
    {
      for (Iterator j = pluginGroups.iterator(); j.hasNext(); )
      {
        PluginGroup group = (PluginGroup)j.next();

        if (group.groupId == groupId || groupId == 0)
        {
          Iterator plugins = group.plugins.iterator();
          while (plugins.hasNext())
          {
            PluginState ps = (PluginState)plugins.next();
            if (ps.instanceId == instanceId)
              return ps;
          }
        }
      }
    }

    return null;
  }

  /**
   * Groups are created only together with a plugin and removed once empty, so a non-empty list
   * means at least one plugin is registered.
   */
  public final boolean hasPlugins()
  {
    if (pluginGroups.isEmpty())
      return false;
    return true;
  }

  /**
   * Registers a plugin instance.
   */
  public final void registerPlugin(
      long groupId, long instanceId, String pluginLib,
      View pluginView, int mode, int positionX,
      int positionY, int requestedWidth, int requestedHeight, boolean visible,
      int byteOffset, int requestedFixedWidth, int requestedFixedHeight,
      int state, boolean fillRect, PluginCallback callback)
  {
    // A plugin registered with state 1 must supply a view; other states may register without one.
    if (pluginView == null && state == 1 )
      throw new IllegalArgumentException("Trying to register pluging with null pluginView");

    if (surfacesManager == null)
      throw new IllegalStateException("OperaPluginSurfacesManager is null");

    synchronized (pluginGroups)
    {
      PluginGroup group = null;
      // find plugin group based on groupId
      Iterator j = pluginGroups.iterator();
      while (j.hasNext())
      {
        PluginGroup pg = (PluginGroup)j.next();
        if (pg.groupId == groupId)
        {
          group = pg;
          break;
        }
      }

      // The first plugin of an unseen groupId creates its group, which keeps default geometry
      // until updateWindowPosition supplies origin and zoom.
      if (group == null)
      {
        group = new PluginGroup();
        group.groupId = groupId;
        pluginGroups.add(group);
      }

      PluginState pluginState = new PluginState();
      pluginState.instanceId = instanceId;
      pluginState.positionX = positionX;
      pluginState.positionY = positionY;
      pluginState.requestedWidth = requestedWidth;
      pluginState.requestedHeight = requestedHeight;
      pluginState.requestedFixedWidth = requestedFixedWidth;
      pluginState.requestedFixedHeight = requestedFixedHeight;
      pluginState.visible = visible;
      pluginState.positionDirty = true;
      pluginState.group = group;
      pluginState.fillRect = fillRect;
      pluginState.callback = callback;
      if (pluginLib != null)
        pluginState.packageName = findPackageNameForLibrary(pluginLib);

      // force layout computation
      pluginState.sizeDirty = true;

      // Example: mode 2 maps to OPAQUE, while 0, 4 or any other unlisted value maps to NO_FLASH.
      switch (mode)
      {
        case 1:
          pluginState.renderMode = RenderMode.WINDOW;
          break;
        case 2:
          pluginState.renderMode = RenderMode.OPAQUE;
          break;
        case 3:
          pluginState.renderMode = RenderMode.TRANSPARENT;
          break;
        default:
          pluginState.renderMode = RenderMode.NO_FLASH;
      }

      // compute plugin size
      pluginState.computePluginSize();
      pluginState.computePluginFixedSize();
      pluginState.setByteOffset(byteOffset);
      pluginState.state = state;

      // Without a view no surface instance is made and surface stays null, which later code checks
      // before touching it.
      if (pluginView != null)
      {
        pluginView.setWillNotDraw(false);
        PluginSurfaceInstance pl = surfacesManager.createInstance();

        pl.view = pluginView;
        pl.instanceId = instanceId;
        pl.geometry = pluginState;
        pluginState.surface = pl;
      }

      group.plugins.add(pluginState);

      // Only on API 11 and up: textures are generated for ready plugins, and ready or stopped
      // plugins are registered with the host.
      if ((pluginState.isReady() == true || pluginState.isStopped() == true) && Build.VERSION.SDK_INT >= HONEYCOMB)
      {
        // create textures
        if (pluginState.isReady())
          pluginState.generateTextures();

        // register texture in a plugin host
        if ((GLSurfaceBase)AppHelper.getRootView() != null)
          ((GLSurfaceBase)AppHelper.getRootView()).hasSurface(pluginState);
      }
    }
  }

  /**
   * Stores new geometry and marks the position dirty, but does not reposition; the next
   * updateWindowPosition picks the plugin up through positionDirty. The fixed size is recomputed,
   * and sizeDirty set, only when the fixed dimensions change.
   */
  public final void updatePluginView(long instanceId, int positionX,
      int positionY, int requestedWidth, int requestedHeight, boolean visible,
      int byteOffset, int requestedFixedWidth, int requestedFixedHeight)
  {
    PluginState pluginState = findPlugin(instanceId, 0);
    if (pluginState == null)
    {
      LogCategory.PLUGIN.log(DEBUG, "    OperaPlugin NOT FOUND!");
      return;
    }
    pluginState.positionX = positionX;
    pluginState.positionY = positionY;
    pluginState.requestedWidth = requestedWidth;
    pluginState.requestedHeight = requestedHeight;
    pluginState.visible = visible;

    // position of surface changed
    pluginState.positionDirty = true;

    pluginState.computePluginSize();

    // setup byteOffset
    pluginState.setByteOffset(byteOffset);

    if (pluginState.requestedFixedWidth != requestedFixedWidth ||
        pluginState.requestedFixedHeight != requestedFixedHeight)
    {
      pluginState.requestedFixedWidth = requestedFixedWidth;
      pluginState.requestedFixedHeight = requestedFixedHeight;

      pluginState.computePluginFixedSize();

      pluginState.sizeDirty = true;
    }
  }

  public final void unregisterPlugin(long instanceId)
  {
    // The focus lock and the manager are taken before the groups, in the order setFocusedPlugin,
    // handleKeyEvent and hideFullScreenPlugin take them.
    synchronized (focusLock)
    {
    synchronized (this)
    {
    synchronized (pluginGroups)
    {
      PluginGroup groupToBeDeleted = null;
      PluginState pluginState = null;
      Iterator itGrp = pluginGroups.iterator();

      // Finds the plugin in the first group that holds the id; the loop breaks after handling it,
      // so at most one instance is removed.
      while (itGrp.hasNext())
      {
        PluginGroup grp = (PluginGroup)itGrp.next();
        pluginState = null;

        // find plugin with id
        Iterator itPlg = grp.plugins.iterator();
        while (itPlg.hasNext())
        {
          PluginState pl = (PluginState)itPlg.next();
          if (pl.instanceId == instanceId)
          {
            pluginState = pl;
            break;
          }
        }

        if (pluginState == null) continue;

        // A full-screen plugin is restored to its group before removal, so its view leaves the
        // full-screen parent.
        if (pluginState.fullscreen) hideFullScreenPlugin(instanceId);

        synchronized (focusLock)
        {
          // reset if that's the case
          if (pluginState == focusedPlugin) focusedPlugin = null;
        }

        grp.plugins.remove(pluginState);
        // The empty group is only noted here and removed after the loop, because removing it from
        // pluginGroups during iteration would break the iterator.
        if (grp.plugins.isEmpty() == true)
        {
          groupToBeDeleted = grp;
        }

        if (pluginState.surface != null)
          pluginState.surface.removeView();

        // On API 11 and up, a ready or stopped plugin releases its video surface and is unbound
        // from the host before its textures are freed.
        if ((pluginState.isReady() == true || pluginState.isStopped() == true) && Build.VERSION.SDK_INT >= HONEYCOMB)
        {
          if (pluginState.surface != null)
            pluginState.surface.releaseVideoSurfaceView();

          if ((GLSurfaceBase)AppHelper.getRootView() != null)
            ((GLSurfaceBase)AppHelper.getRootView()).bindSurface(pluginState);

          // free textures
          pluginState.freeTextures();
        }
        break;
      }

      if (groupToBeDeleted != null)
      {
        pluginGroups.remove(groupToBeDeleted);
      }
    }
    }
    }
  }

  public static boolean isNativePluginSupported()
  {
    return PluginNatives.b();
  }

  /**
   * Ignored below API 11 and for unknown ids.
   */
  public final void setOpenGLInvertContent(long instanceId,
      boolean shouldBeInverted)
  {
    if (SDK_INT >= HONEYCOMB)
    {
      PluginState ps = findPlugin(instanceId, 0L);
      if (ps == null)
      {
        LogCategory.PLUGIN.log(DEBUG, String.format(
            "[tid=%d] setOpenGLInvertPluginContent(%x): NO PLUGIN FOUND",
            Thread.currentThread().getId(), instanceId));
      }
      else ps.invertContent = shouldBeInverted;
    }
  }

  /**
   * Returns the plugin's texture id only when lock is true, the id is known and API is 11 or
   * higher; otherwise it returns 0, including every unlock call.
   */
  public final int lockOpenGLTexture(long instanceId, boolean lock)
  {
    if (SDK_INT >= HONEYCOMB)
    {
      PluginState ps = findPlugin(instanceId, 0L);
      if (ps == null)
        LogCategory.PLUGIN.log(DEBUG, String.format(
            "[tid=%d] lockOpenGLTexture(%x): NO PLUGIN FOUND",
            Thread.currentThread().getId(), instanceId));
      else if (lock) return ps.getTextureId();
    }
    return 0;
  }

  public final void releaseOpenGLTexture(long instanceId, int textureId)
  {
    // A texture id of 0 is ignored, and the texture is attached only when a host view exists.
    if (SDK_INT >= HONEYCOMB && textureId != 0)
    {
      final PluginState ps = findPlugin(instanceId, 0L);
      if (ps == null)
        LogCategory.PLUGIN.log(DEBUG, String.format("[tid=%d] releaseOpenGLTexture(%x): NO PLUGIN FOUND",
            Thread.currentThread().getId(), instanceId));
      else if ((GLSurfaceBase)AppHelper.getRootView() != null)
        ((GLSurfaceBase)AppHelper.getRootView()).attachSurface(ps, textureId);
    }
  }

  /**
   * One wake lock is shared by all plugins and created on first use. A positive state marks the
   * plugin and acquires the lock; zero or a negative state clears the mark and releases the lock
   * only once no plugin still needs it.
   */
  public final void setPowerState(long instanceId, int powerState)
  {
    PluginState pluginState = findPlugin(instanceId, 0L);
    if (pluginState == null)
    {
      LogCategory.PLUGIN.log(DEBUG, String.format(
          "[tid=%d] setPowerState(%x): NO PLUGIN FOUND",
          Thread.currentThread().getId(), instanceId));
    }
    else
    {
      PowerManager pm;
      if (wakeLock == null)
      {
        pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Opera");
        if (wakeLock == null)
        {
          LogCategory.PLUGIN.log(DEBUG, String.format(
              "[tid=%d] setPowerState(%x): error creating WakeLock",
              Thread.currentThread().getId(), instanceId));
          return;
        }
      }

      if (powerState > 0)
      {
        pluginState.needsAwake = true;
        // Acquired only when not held, so the reference count stays at one and a single release
        // frees it.
        if (!wakeLock.isHeld()) wakeLock.acquire();
        return;
      }

      pluginState.needsAwake = false;
      synchronized (pluginGroups)
      {
        // Example: plugins A and B both need to stay awake; A drops and the scan returns because B
        // is still marked; when B drops, the scan finds none and the lock is released.
        for (Iterator iterator = pluginGroups.iterator();
            iterator.hasNext();)
        {
          Iterator plugins =
              ((PluginGroup)iterator.next()).plugins.iterator();
          while (plugins.hasNext())
          {
            PluginState other = (PluginState)plugins.next();
            if (other.needsAwake) return;
          }
        }
      }

      if (wakeLock.isHeld()) wakeLock.release();
    }
  }

  /**
   * Returns a video surface view only when the plugin has a surface and nothing is full screen.
   * Crop is switched on before repositioning so that the layout uses the video rectangle, and it
   * is switched back off if no view could be provided.
   */
  public final SurfaceView getVideoSurface(long instanceId)
  {
    SurfaceView videoSurfaceView = null;
    PluginState state = findPlugin(instanceId, 0);
    if (state.surface != null)
    {
      if (fullScreenState == FullScreenState.NO_FULLSCREEN)
      {
        state.hasVideoCrop = true;
        updatePluginPosition(state, state.group);
        videoSurfaceView = state.surface.requestVideoSurfaceView();
        // it wasn't satisfiable
        if (videoSurfaceView == null) state.hasVideoCrop = false;
      }
    }
    return videoSurfaceView;
  }

  /**
   * Releases the plugin's video surface view, if the plugin has a surface.
   */
  public final void refreshPluginView(long instanceId)
  {
    PluginState state = findPlugin(instanceId, 0);
    if (state.surface != null)
    {
      state.surface.releaseVideoSurfaceView();
    }
  }

  public final void setVideoSurfaceDimensions(long instanceId, int left, int top, int right, int bottom)
  {
    LogCategory.PLUGIN.log(DEBUG, String.format(
        "[tid=%d] setVideoSurfaceDimensions(%d,%d,%d,%d)", Thread
            .currentThread().getId(), left, top, right, bottom));

    PluginState pluginState = findPlugin(instanceId, 0);
    // Right and bottom both 0 mean the whole plugin. Example: (0, 0, 0, 0) with a computed size of
    // 320x240 stores the rectangle 0,0,320,240.
    if (right == 0 && bottom == 0)
    {
      right = pluginState.computedWidth;
      bottom = pluginState.computedHeight;
    }
    pluginState.videoLeft = left;
    pluginState.videoTop = top;
    pluginState.videoRight = right;
    pluginState.videoBottom = bottom;
    // Only stopped plugins have crop forced on here; others keep their current hasVideoCrop.
    if (pluginState.isStopped()) pluginState.hasVideoCrop = true;

    updatePluginPosition(pluginState, pluginState.group);
  }

  /**
   * This method is to be called once all arithmetic is done and plugin
   * positions has been computed.
   *
   * @param pluginState
   *          plugin for which geometry should be computed.
   * @param group
   *          group plugin belongs to
   */
  private void updatePluginPosition(PluginState pluginState,
      PluginGroup group)
  {
    // While paused, positionDirty stays set, so a later update still recomputes this plugin.
    if (paused) return;

    synchronized (pluginState)
    {
      // compute absolute coordinates
      pluginState.rectLeft = pluginState.positionX * group.zoom
          / pluginState.byteOffset + group.originX;
      pluginState.rectTop = pluginState.positionY * group.zoom
          / pluginState.byteOffset + group.originY;
      pluginState.rectWidth = pluginState.requestedWidth * group.zoom
          / pluginState.byteOffset;
      pluginState.rectHeight = pluginState.requestedHeight * group.zoom
          / pluginState.byteOffset;

      if (pluginState.hasVideoCrop)
      {
        // An empty or inverted video rectangle collapses the layout to 1x1 at the origin instead
        // of a zero or negative size.
        if (pluginState.videoRight - pluginState.videoLeft <= 0
            || pluginState.videoBottom - pluginState.videoTop <= 0)
        {
          pluginState.marginLeft = 0;
          pluginState.marginTop = 0;
          pluginState.layoutWidth = 1;
          pluginState.layoutHeight = 1;
        }
        else
        {
          // The crop is placed relative to the plugin's screen rectangle and uses the same scaling
          // as that rectangle.
          pluginState.marginLeft = pluginState.rectLeft +
              pluginState.videoLeft * group.zoom / pluginState.byteOffset;
          pluginState.marginTop = pluginState.rectTop +
              pluginState.videoTop * group.zoom / pluginState.byteOffset;
          pluginState.layoutWidth = (pluginState.videoRight - pluginState.videoLeft)
              * group.zoom / pluginState.byteOffset;
          pluginState.layoutHeight = (pluginState.videoBottom - pluginState.videoTop)
              * group.zoom / pluginState.byteOffset;
        }
      }
      pluginState.layoutComputed = true;
      // A plugin is shown only when both it and its group are visible.
      pluginState.shown = group.visible && pluginState.visible;

      // fillRect overrides any video crop, so the layout always covers the full plugin rectangle.
      if (pluginState.fillRect)
      {
        pluginState.marginLeft = pluginState.rectLeft;
        pluginState.marginTop = pluginState.rectTop;
        pluginState.layoutWidth = pluginState.rectWidth;
        pluginState.layoutHeight = pluginState.rectHeight;
      }
    }

    pluginState.positionDirty = false;
    // A full-screen plugin skips the screen test, the native hide or show, and the attach step.
    if (pluginState.fullscreen) return;

    // check whether the plugin lies outside the screen
    Display display = AppHelper.getActivity().getWindowManager().getDefaultDisplay();
    int screenWidth = display.getWidth();
    int screenHeight = display.getHeight();

    boolean outScreen = false;
    // Off screen means entirely left of, above, right of or below the display. Example: on a
    // 480-wide screen, rectLeft -200 with width 150 ends at -50, so the plugin is off screen.
    if (pluginState.rectLeft + pluginState.rectWidth < 0 ||
        pluginState.rectTop + pluginState.rectHeight < 0 ||
        pluginState.rectLeft >= screenWidth ||
        pluginState.rectTop >= screenHeight)
      outScreen = true;

    pluginState.lastScreenX = pluginState.rectLeft;
    pluginState.lastScreenY = pluginState.rectTop;

    boolean videoCropFlag = pluginState.hasVideoCrop;

    // hide or show the native rendering depending on visibility
    if (pluginState.nativeHidden)
    {
      // show it only when plugin is not out of screen and is shown
      if (!outScreen && pluginState.shown)
      {
        PluginNatives.b(pluginState.instanceId, false);
        pluginState.nativeHidden = false;
      }
    }
    else
    {
      if (outScreen || !pluginState.shown)
      {
        PluginNatives.b(pluginState.instanceId, true);
        pluginState.nativeHidden = true;
      }
    }

    // Stopped plugins and plugins without a surface are skipped. For a shown plugin, any pending
    // attach is removed before posting, so a burst of updates leaves one queued attach.
    if (pluginState.surface != null && !pluginState.isStopped())
    {
      if (pluginState.shown)
      {
        PluginSurfaceInstance surface = pluginState.surface;
        if (surface.view == null)
          LogCategory.PLUGIN.log(DEBUG,
              "Trying to attach child where mView is null");
        else
        {
          surface.manager.surfacesGroup.getHandler().removeCallbacks(surface.attachTask);
          surface.manager.surfacesGroup.getHandler().post(surface.attachTask);
        }
      }
      else
        pluginState.surface.removeView();
    }

    // On API 11 and up, the host view is told to release for ready or stopped plugins after their
    // geometry changes.
    if (SDK_INT >= HONEYCOMB)
    {
      if ((pluginState.isReady() || pluginState.isStopped()) &&
          (GLSurfaceBase)AppHelper.getRootView() != null)
        ((GLSurfaceBase)AppHelper.getRootView()).release();
    }
  }

  /**
   * With null, the listener decides each group's visibility from its window token. With a
   * position, only the group whose id equals windowId takes the new origin, zoom, density and
   * token and becomes visible. Every other visible group is hidden. Either way, the method returns
   * the union of visible plugin rectangles.
   */
  public final Region updateWindowPosition(GogiWindowPosition position)
  {
    if (position == null)
    {
      synchronized (pluginGroups)
      {
        Iterator iterator = pluginGroups.iterator();

        do
        {
          if (!iterator.hasNext())
            break;
          PluginGroup grp = (PluginGroup)iterator.next();

          boolean visible = pluginListener.check(grp.windowToken);

          boolean updated = grp.visible != visible;
          grp.visible = visible;

          // A group that is hidden and stays hidden is skipped; a group that stays visible still
          // repositions its dirty plugins.
          if (!visible && !updated) continue;

          Iterator plugins = grp.plugins.iterator();

          while (plugins.hasNext())
          {
            PluginState state = (PluginState)plugins.next();
            if (updated || state.positionDirty)
              updatePluginPosition(state, grp);
          }
        }
        while (true);
      }
    }
    else
    {
      synchronized (pluginGroups)
      {
        Iterator iterator = pluginGroups.iterator();

        do
        {
          if (!iterator.hasNext())
            break;
          PluginGroup grp = (PluginGroup)iterator.next();

          GogiWindowPosition myPos = null;
          if (position != null && position.windowId == grp.groupId)
          {
            myPos = position;
            grp.windowToken = position.windowToken;
          }

          if (myPos != null)
          {
            // Any change in origin, zoom or density, or a group that was hidden, repositions every
            // plugin in it. Example: zoom going from 1 to 2 repositions all of them; otherwise
            // only dirty plugins move.
            boolean updated =
                grp.originX != myPos.x
                    || grp.originY != myPos.y
                    || grp.zoom != myPos.zoom
                    || grp.density != myPos.density
                    || !grp.visible;
            grp.originX = myPos.x;
            grp.originY = myPos.y;
            grp.zoom = myPos.zoom;
            grp.density = myPos.density;
            grp.visible = true;

            Iterator plugins = grp.plugins.iterator();

            while (plugins.hasNext())
            {
              PluginState state = (PluginState)plugins.next();
              if (updated || state.positionDirty)
                updatePluginPosition(state, grp);
            }
          }
          else if (grp.visible)
          {
            grp.visible = false;
            Iterator plugins = grp.plugins.iterator();

            while (plugins.hasNext())
            {
              PluginState state = (PluginState)plugins.next();
              updatePluginPosition(state, grp);
            }
          }
        }
        while (true);
      }
    }

    visibleRegion = buildVisibleRegion();
    return visibleRegion;
  }

  /**
   * Unions the rectangles of plugins in visible groups whose own visible flag is set. Example:
   * rectangles 0,0,100,100 and 50,50,150,150 give one L-shaped region.
   */
  private Region buildVisibleRegion()
  {
    Region visibilityRegion = new Region();
    synchronized (pluginGroups)
    {
      Iterator iterator = pluginGroups.iterator();

      do
      {
        if (!iterator.hasNext()) break;
        PluginGroup grp = (PluginGroup)iterator.next();

        if (!grp.visible) continue;

        Iterator plugins = grp.plugins.iterator();

        while (plugins.hasNext())
        {
          PluginState state = (PluginState)plugins.next();
          if (state.visible)
          {
            int left = state.rectLeft;
            int top = state.rectTop;
            int width = state.rectWidth;
            int height = state.rectHeight;
            Rect rc = new Rect(left, top, left + width, top + height);
            visibilityRegion.union(rc);
          }
        }
      }
      while (true);
    }
    return visibilityRegion;
  }

  /**
   * Does nothing while paused. A full-screen plugin alone gets the a(true) then a(false) pair.
   * Otherwise each shown plugin gets PluginNatives.b, and the pair only if it is not natively
   * hidden.
   */
  public final void redrawPlugins()
  {
    if (paused) return;

    synchronized (pluginGroups)
    {
      if (fullScreenPlugin != null)
      {
        PluginNatives.a(fullScreenPlugin.instanceId, true);
        PluginNatives.a(fullScreenPlugin.instanceId, false);
        return;
      }
      Iterator iterator = pluginGroups.iterator();
      do
      {
        if (!iterator.hasNext()) break;
        PluginGroup pluginGroup = (PluginGroup)iterator.next();
        Iterator plugins = pluginGroup.plugins.iterator();
        do
        {
          if (!plugins.hasNext()) break;
          PluginState pluginState = (PluginState)plugins.next();
          if (pluginState.shown == false) continue;
          PluginNatives.b(pluginState.instanceId);

          if (!pluginState.nativeHidden)
          {
            PluginNatives.a(pluginState.instanceId, true);
            PluginNatives.a(pluginState.instanceId, false);
          }
        }
        while (true);
      }
      while (true);
    }
  }

  /**
   * Takes the same lock that touch and key routing use when they read the clip.
   */
  public final void setClipRegion(Region clip)
  {
    synchronized (focusLock)
    {
      clipRegion = clip;
    }
  }

  public final boolean isPaused()
  {
    return paused;
  }

  /**
   * Acts only on the main thread and only when not already paused. A full-screen plugin is handled
   * alone; otherwise every plugin gets a(true), loses its surface view and has its callback
   * paused, and paused is set last.
   */
  public final void handleOnPause()
  {
    LogCategory.PLUGIN.log(DEBUG, String.format(
        "[tid=%d] handleOnPause", Thread.currentThread().getId()));
    if (!AppHelper.isMainThread() || paused) return;

    OperaPluginSurfacesGroup group = OperaPluginSurfacesGroup.getInstance();
    if (group != null && group.getHandler() != null)
    {
      group.logTopViewHierarchy();
    }

    synchronized (pluginGroups)
    {
      // fullscreen plugin is paused alone
      if (fullScreenPlugin != null)
      {
        PluginNatives.a(fullScreenPlugin.instanceId, true);
        paused = true;
        return;
      }

      for (Iterator groups = pluginGroups.iterator(); groups.hasNext();)
      {
        PluginGroup grp = (PluginGroup)groups.next();
        Iterator iterator = grp.plugins.iterator();
        do
        {
          if (!iterator.hasNext()) break;
          PluginState pluginState = (PluginState)iterator.next();
          PluginNatives.a(pluginState.instanceId, true);

          if (pluginState.surface != null) pluginState.surface.removeView();

          if (pluginState.callback != null)
            pluginState.callback.pausePlugin();
        }
        while (true);
      }
    }
    paused = true;
  }

  /**
   * Works only on the main thread and never clears paused itself; when paused and a handler
   * exists, it schedules refreshTask one second later, replacing any pending copy.
   */
  public final void handleOnResume()
  {
    LogCategory.PLUGIN.log(DEBUG, String.format(
        "[tid=%d] handleOnResume()", Thread.currentThread().getId()));
    if (!AppHelper.isMainThread()) return;

    OperaPluginSurfacesGroup group = OperaPluginSurfacesGroup.getInstance();
    if (group != null && group.getHandler() != null)
    {
      if (paused)
      {
        // schedule the delayed resume on the UI thread
        group.getHandler().removeCallbacks(refreshTask);
        group.getHandler().postDelayed(refreshTask, 1000);
      }
    }
  }

  /**
   * Calls PluginNatives.c for every registered plugin but leaves the groups and states in place.
   */
  public final void destroyAllPlugins()
  {
    synchronized (pluginGroups)
    {
      Iterator iterator = pluginGroups.iterator();

      do
      {
        if (!iterator.hasNext())
          break;
        PluginGroup grp = (PluginGroup)iterator.next();
        Iterator plugins = grp.plugins.iterator();

        while (plugins.hasNext())
        {
          PluginState pluginState = (PluginState)plugins.next();
          PluginNatives.c(pluginState.instanceId);
        }
      }
      while (true);
    }
  }

  /*
   * Posts a keyboard focus change for the plugin to the plugin input view.
   */
  public final void requestKeyboardFocus(long instanceId, boolean isFocused)
  {
    // we don't override IME when a hardware keyboard is available.
    boolean update = true;
    // Example: a QWERTY keyboard with hardKeyboardHidden not YES means a physical keyboard is
    // usable, so no focus change is posted.
    int k = context.getResources().getConfiguration().keyboard;
    int hk = context.getResources().getConfiguration().hardKeyboardHidden;

    if (k == Configuration.KEYBOARD_QWERTY
        && hk != Configuration.HARDKEYBOARDHIDDEN_YES) update = false;

    if (update)
    {
      PluginInputView focusedView = OperaPluginSurfacesGroup.getInstance().getInputView();
      // The focus change is posted to the input view's handler rather than run on the calling
      // thread.
      focusedView.getHandler().post(new KeyboardFocusTask(this, isFocused, focusedView, instanceId));
    }
  }

  public static int getSdkVersion()
  {
    return SDK_INT;
  }

  /**
   * System.gc only asks the runtime to collect; it does not guarantee that collection happens.
   */
  public static void forceGarbageCollection()
  {
    LogCategory.PLUGIN.log(DEBUG, "Forcing system GC...");
    System.gc();
  }

  /**
   * Focus may move only after it is cleared: with A focused, a request for B throws, while a call
   * for A with touchPhase 0 clears it so that B can follow. A positive phase sets focus, and an
   * unknown id leaves focus null.
   */
  public final void setFocusedPlugin(long instanceId, int touchPhase)
    {
      synchronized (focusLock)
      {
        PluginState newFocusedPlugin = findPlugin(instanceId, 0);
        if (newFocusedPlugin != focusedPlugin && focusedPlugin != null)
          throw new IllegalStateException(
            "Requesting new focus but previous focused plugin didn't receive kill focus");
        focusedPlugin = touchPhase <= 0 ? null : newFocusedPlugin;
        if (focusedPlugin != null)
          focusLost = false;
      }
    }

  /**
   * Null while no clip is set; otherwise the plugin rectangle intersected with the clip.
   */
  public final Region getPluginRegion(PluginState pl)
  {
    if (clipRegion == null) return null;

    Region region = new Region(pl.getRect());
    synchronized (clipRegion)
    {
      region.op(clipRegion, Region.Op.INTERSECT);
    }
    return region;
  }

  /**
   * Delivers a touch only to the focused plugin and only inside its rectangle clipped by
   * clipRegion, returning true when consumed. A touch outside it sends a single notice and returns
   * false.
   */
  public final boolean handleTouchEvent(MotionEvent motionEvent)
  {
    boolean ret = false;

    synchronized (focusLock)
    {
      if (this.focusedPlugin == null || clipRegion == null) return ret;

      long time = motionEvent.getEventTime();
      int touchX = (int)motionEvent.getX();
      int touchY = (int)motionEvent.getY();

      PluginState state = this.focusedPlugin;
      PluginGroup pluginGroup = state.group;

      Region region = new Region(state.getRect());
      region.op(clipRegion, Region.Op.INTERSECT);

      if (region.contains(touchX, touchY))
      {
        // convert to plugin coordinates
        int x = state.byteOffset * (touchX - pluginGroup.originX)
            / pluginGroup.zoom;
        int y = state.byteOffset * (touchY - pluginGroup.originY)
            / pluginGroup.zoom;

        // throttle move events
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
        {
          // A move within 50 ms of the last delivered event, or within 10 units on both axes, is
          // reported as consumed but not sent.
          if (time - lastTouchTime < 50) return true;
          if (Math.abs(lastTouchX - x) <= 10
              && Math.abs(lastTouchY - y) <= 10) return true;
        }

        PluginNatives.a(state.instanceId, x, y,
            motionEvent.getAction());
        lastTouchTime = time;
        lastTouchX = x;
        lastTouchY = y;
        ret = true;
      }
      else
      {
        // notify the plugin once when touching outside the clip region
        if (!focusLost)
        {
          PluginNatives.a(state.instanceId, 0);
          focusLost = true;
        }
      }
    }
    return ret;
  }

  public final boolean handleKeyEvent(KeyEvent keyEvent)
  {
    boolean consumed;
    synchronized (focusLock)
    {
      // Back is consumed while something is full screen (it hides that plugin) or while a plugin
      // has focus (it sends PluginNatives.a with 0). With neither, Back is left to the caller.
      if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
      {
        if (fullScreenPlugin == null)
        {
          // nothing to handle without a focused plugin
          if (focusedPlugin == null) return false;
          PluginNatives.a(focusedPlugin.instanceId, 0);
        }
        else hideFullScreenPlugin(fullScreenPlugin.instanceId);
        return true;
      }

      if (clipRegion == null || focusedPlugin == null) return false;

      Region region = new Region(focusedPlugin.getRect());
      region.op(clipRegion, Region.Op.INTERSECT);

      // Keys go to the plugin only while some part of it lies inside the clip.
      if (region.isEmpty()) return false;

      consumed = dispatchKeyEvent(focusedPlugin.instanceId, keyEvent);
    }
    return consumed;
  }

  /**
   * A zero id or null event returns false; otherwise the action, key code, modifiers, repeat count
   * and the Unicode character for the current meta state are passed on, and the event is always
   * reported consumed.
   */
  public static boolean dispatchKeyEvent(long instanceId, KeyEvent keyEvent)
  {
    boolean consumed = false;
    if (instanceId != 0 && keyEvent != null)
    {
      int action = keyEvent.getAction();
      int keyCode = keyEvent.getKeyCode();
      boolean altPressed = keyEvent.isAltPressed();
      boolean shiftPressed = keyEvent.isShiftPressed();
      int repeatCount = keyEvent.getRepeatCount();
      int unicodeChar = keyEvent.getUnicodeChar(keyEvent.getMetaState());
      PluginNatives.a(instanceId, action, keyCode, 0,
          altPressed, shiftPressed, repeatCount, unicodeChar);
      consumed = true;
    }
    return consumed;
  }

  /**
   * Flips the paused state for all plugins, or for the full-screen one alone. Unlike the pause and
   * resume handlers, it removes no views and calls no callbacks.
   */
  public final void togglePauseAllPlugins()
  {
    if (paused)
    {
      synchronized (pluginGroups)
      {
        if (fullScreenPlugin != null)
        {
          PluginNatives.a(fullScreenPlugin.instanceId, false);
          paused = false;
          return;
        }
        Iterator iterator = pluginGroups.iterator();
        do
        {
          if (!iterator.hasNext()) break;
          PluginGroup pluginGroup = (PluginGroup)iterator.next();
          Iterator plugins = pluginGroup.plugins.iterator();
          do
          {
            if (!plugins.hasNext()) break;
            PluginState pluginState = (PluginState)plugins.next();
            PluginNatives.a(pluginState.instanceId, false);
          }
          while (true);
        }
        while (true);
      }
      paused = false;
    }
    else
    {
      LogCategory.PLUGIN.log(DEBUG, String.format("[tid=%d] pauseAllPlugins", Thread.currentThread().getId()));
      synchronized (pluginGroups)
      {
        // fullscreen plugin is paused alone
        if (fullScreenPlugin != null)
        {
          PluginNatives.a(fullScreenPlugin.instanceId, true);
          paused = true;
          return;
        }
        // Runs exactly once; do-while(false) only wraps the loop.
        do
        {
          Iterator iterator = pluginGroups.iterator();
          do
          {
            if (!iterator.hasNext()) break;
            PluginGroup pluginGroup = (PluginGroup)iterator.next();
            Iterator plugins = pluginGroup.plugins.iterator();
            do
            {
              if (!plugins.hasNext()) break;
              PluginState pluginState = (PluginState)plugins.next();
              PluginNatives.a(pluginState.instanceId, true);
            }
            while (true);
          }
          while (true);
        }
        while (false);
      }
      paused = true;
    }
  }

  /**
   * Locks the current Integer object before reading its value.
   */
  public final int getPluginState()
  {
    synchronized (pluginState)
    {
      return pluginState.intValue();
    }
  }

  /**
   * Returns 1 or 0 as an int rather than a boolean.
   */
  public static int isJapaneseLocale()
  {
    String s = Locale.getDefault().getLanguage();
    return s.equals("ja_JP") || s.equals("ja") ? 1 : 0;
  }

  /**
   * Tells the host view to release, when one exists.
   */
  public static void refreshHost()
  {
    if ((GLSurfaceBase)AppHelper.getRootView() != null)
      ((GLSurfaceBase)AppHelper.getRootView()).release();
  }
}
