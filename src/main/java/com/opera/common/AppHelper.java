/*
 * Keeps process-wide static state (the current activity, its application and package info, the
 * root view, the main thread id and the current URL) and builds device probes, file helpers,
 * version tracking, branding lookup and first-run analytics on top of it. setActivity must run
 * before most other methods, since they read currentActivity or appInfo; init must then run before
 * trackFirstRun, which reads the package info that init stores. setRootView must run before the UI
 * posting helpers. Version state flows from loadVersionInfo through hasVersionChanged and
 * getSavedVersionCode to saveVersionCode. The activity's private preferences hold the first-run,
 * version code, permission and shortcut flags.
 */
package com.opera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.crashhandler.CrashHandler;
import com.opera.crashhandler.CrashInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public final class AppHelper {

    /**
     * Read and written only under lock, so that it stays equal to the active URL given to the
     * crash reporter.
     */
    static String currentUrl;
    /**
     * Set by setActivity. Most methods here dereference it without a null check.
     */
    private static Activity currentActivity = null;

    /**
     * Cached from the activity in setActivity. getLibDir and getLibraryPath build paths from it.
     */
    private static ApplicationInfo appInfo = null;
    /**
     * Filled by init. trackFirstRun reads its version name, so it stays null until init has run.
     */
    private static PackageInfo packageInfo = null;
    private static View rootView = null;
    private static MemoryMonitor memoryMonitor = null;
    private static boolean initialized = false;
    private static ReferrerHandler listener = null;
    /**
     * Compared by isMainThread. It stays 0 until setMainThreadId is called.
     */
    public static long mainThreadId = 0;
    private static UserAgentProvider userAgentProvider = new UserAgentProvider();

    // Version handling
    private static int currentVersionCode = 0;
    /**
     * Code read from preferences, or from the lastVersionCode file, by loadVersionInfo. It is 0
     * when none was ever stored.
     */
    private static int savedVersionCode = 0;
    /**
     * True when the installed code differs from the saved one. saveVersionCode writes only in that
     * case.
     */
    private static boolean versionChanged = false;

    /**
     * Holds a branding string only after its signature has passed verification. getBrandingName
     * returns it without a new provider query.
     */
    private static String verifiedBranding = null;

    private static InitGate initGate = new InitGate();

    public static ApplicationInfo getApplicationInfo() {
        return appInfo;
    }

    public static MemoryMonitor getMemoryMonitor() {
        return memoryMonitor;
    }

    public static ReferrerHandler getListener() {
        return listener;
    }

    /**
     * Requires setActivity first, because package info is read from currentActivity before
     * anything else. The steps run in this order: package info, memory monitor, font list,
     * referrer listener, NFC beam on API 14 and up, and a fresh device ID. A missing package
     * becomes an OperaException, and the later steps are then skipped.
     */
    public static void init(OomListener oomListener, ReferrerHandler referrerListener) throws OperaException {
        try {
            packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new OperaException(e);
        }

        memoryMonitor = new MemoryMonitor(oomListener);
        FontRegistry.loadFontList();
        listener = referrerListener;

        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            if (currentActivity == null) {
                LogCategory.DEFAULT.log(LogLevel.ERROR, "NdefHandler: activity is null - can't register CreateNdefMessageCallback");
            }
            else {
                NfcBeamHelper.enableBeam(currentActivity);
            }
        }

        // Refresh device ID
        //
        DeviceIdentity.getInstance().generateId();
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    /**
     * The activity must not be null, since its application info is read at once. Calling this
     * again replaces both the activity and the cached info.
     */
    public static void setActivity(Activity val) {
        currentActivity = val;
        appInfo = currentActivity.getApplicationInfo();
    }

    public static void setMainThreadId(long tid) {
        mainThreadId = tid;
    }

    /**
     * Gives the right answer only after setMainThreadId has stored the UI thread's id. Until then
     * it compares against 0.
     */
    public static boolean isMainThread() {
        return Thread.currentThread().getId() == mainThreadId;
    }

    public static void setRootView(View view) {
        rootView = view;
    }

    public static View getRootView() {
        return rootView;
    }

    public static InitGate getInitGate() {
        return initGate;
    }

    /**
     * Synchronized on the class, so concurrent callers reach the provider one at a time.
     */
    public static synchronized String getStockUserAgent() {
        return userAgentProvider.getUserAgent();
    }

    /**
     * Needs setRootView first. The runnable runs on the thread that owns the root view.
     */
    public static void postToUi(Runnable runnable) {
        rootView.post(runnable);
    }

    public static void postToUiDelayed(Runnable runnable, long delayMillis) {
        rootView.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending posts of this same runnable instance made through the root view.
     */
    public static void cancelUi(Runnable runnable) {
        rootView.removeCallbacks(runnable);
    }

    /**
     * System.mapLibraryName adds the platform prefix and suffix, so on Android "foo" becomes
     * "libfoo.so" inside the directory from getLibDir.
     */
    public static String getLibraryPath(String libraryName) {
        // construct full name of the embedded library
        //
        String libPath = AppHelper.getLibDir();
        String libFile = System.mapLibraryName(libraryName);
        return new File(libPath, libFile).getPath();
    }

    /**
     * CrashInfo.loadProcMaps runs only after one of the two loads succeeds. If the full-path load
     * also fails, its UnsatisfiedLinkError reaches the caller.
     */
    public static void loadNativeLibrary(String libraryName) {
        // try the default library path first, then the full path
        // inside the application's library directory
        //
        try {
            System.loadLibrary(libraryName);
        }
        catch (UnsatisfiedLinkError e) {
            // direct load failed, try to load library using full path to it
            //
            e.printStackTrace();
            String libPath = AppHelper.getLibDir();
            String libFile = System.mapLibraryName(libraryName);
            String libFullName = new File(libPath, libFile).getPath();

            System.load(libFullName);
        }

        CrashInfo.loadProcMaps(libraryName);
    }

    /**
     * Reads the default display's current metrics, so the value swaps with height when the screen
     * rotates.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation constant, or returns -1 for a
     * rotation outside the four known values. For example, rotation 90 with width smaller than
     * height falls into the shifted case and gives index (1 + 1) % 4 = 2, which is reverse
     * portrait from API 9 and plain portrait before that.
     */
    public static int getScreenOrientation() {
        int[] rotationList = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        int[] orientationList = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};

        // reverse orientations are unavailable before API 9
        if (AndroidVersion.sdkVersion < Build.VERSION_CODES.GINGERBREAD) {
            orientationList[2] = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            orientationList[3] = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        int rotation;
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO)) {
            rotation = DisplayRotation.getDisplayRotation();
        } else {
            //pre FROYO
            rotation = currentActivity.getWindowManager().getDefaultDisplay().getOrientation();
        }

        // Linear search. When nothing matches, the index ends equal to the list length.
        int rotationIndex = 0;
        for (; rotationIndex < rotationList.length; rotationIndex++) {
            if (rotationList[rotationIndex] == rotation) {
                break;
            }
        }

        if (rotationIndex == rotationList.length) {
            return -1; //unknown rotation
        }

        int screenWidth = AppHelper.getScreenWidth(currentActivity);
        int screenHeight = AppHelper.getScreenHeight(currentActivity);
        if ((screenWidth > screenHeight && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
            || (screenWidth < screenHeight && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
            // Screen dimensions that don't match the reported rotation shift the lookup one slot.
            // For example, width > height with rotation 0 gives index (0 + 1) % 4 = 1, so
            // orientationList[1] is returned.
            return orientationList[(rotationIndex + 1) % rotationList.length];
        } else {
            return orientationList[rotationIndex];
        }
    }

    /**
     * Detects if device is a tablet
     *
     * @param context application or activity context
     * @return true if device is tablet, otherwise, false
     *
     */
    public static boolean isTablet(Context context) {
        // Model name lists come first and decide outright. Screen size is checked only for models
        // in neither list.
        HashSet<String> tabletModels = new TabletModelSet();
        HashSet<String> phoneModels = new PhoneModelSet();

        if (tabletModels.contains(android.os.Build.MODEL)) {
            return true;
        }

        if (phoneModels.contains(android.os.Build.MODEL)) {
            return false;
        }

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Get screen diagonal size
        float widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        float heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        double diagonalSize = Math.sqrt((widthInches * widthInches + heightInches * heightInches));

        int screenWidth = AppHelper.getScreenWidth(context);
        int screenHeight = AppHelper.getScreenHeight(context);

        // Use the screen class where it is available,
        // otherwise, use a legacy approach
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.DONUT)) {
            // The classifier uses currentActivity, while the pixel metrics come from the context
            // argument. An undefined class matches no case and falls through to the size check
            // below.
            int screenClass = ScreenClassifier.classify(currentActivity);
            switch (screenClass) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    return false;

                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    return true;

                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    return (diagonalSize >= 5.7);
            }
        }

        // 1) diagonal-based check
        // 2) lowest dimension in pixels >= 600
        return (diagonalSize >= 5.7) && (Math.min(screenWidth, screenHeight) >= 600);
    }

    /**
     * Returns null when the map is missing or the extension is unknown. For "photo.jpg" the last
     * dot is at 5, so the lookup gets "jpg". A name with no dot gives index 0, and the whole name
     * is looked up as the extension.
     */
    public static String getMimeType(String fileName) {
        String fileType = null;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        if (mimeTypeMap != null) {
            int dotIndex = fileName.lastIndexOf('.') + 1;
            if (dotIndex <= fileName.length()) {
                fileType = mimeTypeMap.getMimeTypeFromExtension(fileName.substring(dotIndex));
            }
        }
        return fileType;
    }

    /**
     * Two named models are fixed to true and false. Otherwise detection runs only on API 5 and up,
     * and returns false below that.
     */
    public static boolean hasMultiTouch() {
        boolean multiTouch = false;

        if ("HTC Legend".equals(android.os.Build.MODEL)) {
            multiTouch = true;
        } else if ("ZTE_GV821".equals(android.os.Build.MODEL)) {
            multiTouch = false;
        } else if (AndroidVersion.isAtLeast(Build.VERSION_CODES.ECLAIR)) {
            multiTouch = MultiTouchDetector.detect(currentActivity);
        }
        return multiTouch;
    }

    /**
     * Reads the current activity's configuration. Any type other than no-touch, including
     * undefined, counts as having a touchscreen.
     */
    public static boolean hasTouchscreen() {
        int touchscreenType = currentActivity.getResources().getConfiguration().touchscreen;
        return touchscreenType != android.content.res.Configuration.TOUCHSCREEN_NOTOUCH;
    }

    /**
     * Deletes depth-first, children before their directory, because a directory can be deleted
     * only once it is empty. The first failure throws and stops, leaving whatever was not yet
     * removed in place.
     */
    public static void deleteRecursive(File f) throws OperaException {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children == null) {
                throw new OperaException("Error listing " + f);
            }
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        if (!f.delete()) {
            throw new OperaException("Unable to delete " + f);
        }
    }

    /**
     * Does nothing below API 5, so the activity's default transition is used there.
     */
    public static void overridePendingTransition(Activity activity,
            int enterAnim, int exitAnim) {
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.ECLAIR)) {
            TransitionHelper.overridePendingTransition(activity, enterAnim, exitAnim);
        }
    }

    /**
     * Models in the special set are never legacy. Below API 11 every other model is legacy, and
     * from API 11 a device is legacy only when isTablet says it is not a tablet.
     */
    public static boolean isLegacyDevice() {
        SpecialModelSet nonLegacyDevices = new SpecialModelSet();
        if (nonLegacyDevices.contains(Build.MODEL)) {
            return false;
        }
        if (AndroidVersion.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        } else {
            return !AppHelper.isTablet(currentActivity);
        }
    }

    /**
     * Resolves the path one component at a time, so each prefix is made canonical before the next
     * part is appended. For example, "/data/app" splits into "", "data" and "app", giving "/",
     * then "//data" resolved to "/data", then "/data/app".
     */
    public static String getCanonicalPath(String path) throws IOException {
        String[] pathParts = path.split("/");
        String canPath = "";
        for (int i = 0; i < pathParts.length; i++) {
            canPath = canPath + "/" + pathParts[i];
            canPath = new File(canPath).getCanonicalPath();
        }
        return canPath;
    }

    /**
     * Returns false when no activity is set or no activity handles the intent. Other runtime
     * exceptions from startActivity are not caught.
     */
    public static boolean startActivitySafely(Intent intent) {
        boolean success = false;

        if (currentActivity != null) {
            try {
                currentActivity.startActivity(intent);
                success = true;
            } catch (ActivityNotFoundException exception) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Sizes the buffer from available() and accepts the data only if one read fills it. A short
     * read or any IOException returns null, and an IOException is logged at debug level.
     */
    public static byte[] readAsset(String assetName) {
        byte[] assetData = null;

        try {
            InputStream inputStream = currentActivity.getAssets().open(assetName, AssetManager.ACCESS_RANDOM);
            int streamSize = inputStream.available();
            byte[] dataBuffer = new byte[streamSize];
            if (inputStream.read(dataBuffer, 0, streamSize) == streamSize) {
                assetData = dataBuffer;
            }
            inputStream.close();
        } catch (IOException e) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "Error while getting data for asset " + assetName + ": " + e.getMessage());
        }

        return assetData;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Copies in the collection's iteration order. Unboxing a null element throws a
     * NullPointerException.
     */
    public static int[] toIntArray(Collection<Integer> ids) {
        int[] resultIds = new int[ids.size()];
        int index = 0;
        for (int id : ids) {
            resultIds[index++] = id;
        }
        return resultIds;
    }

    /**
     * Returns "host:port", or an empty string when no proxy applies. From API 11, with no network
     * info, or on Wi-Fi, it asks the default ProxySelector for a probe URI. Otherwise it reads the
     * system proxy settings for the activity.
     */
    public static String getProxyString(NetworkInfo networkInfo) {
        String proxyString = "";

        if (AndroidVersion.sdkVersion >= Build.VERSION_CODES.HONEYCOMB || networkInfo == null || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            try {
                URI probeUri = new URI("http://www.webhost.example");

                ProxySelector defaultProxySelector = ProxySelector.getDefault();
                List<java.net.Proxy> proxyList = defaultProxySelector.select(probeUri);

                // Only the first proxy in the list is used. A direct connection has no address, so
                // the result stays empty.
                java.net.Proxy proxy = proxyList.get(0);
                if (proxy != null) {
                    SocketAddress proxyAddress = proxy.address();
                    if (proxyAddress != null && proxyAddress instanceof InetSocketAddress) {
                        proxyString = String.format("%s:%d", ((InetSocketAddress) proxyAddress).getHostName(), ((InetSocketAddress) proxyAddress).getPort());
                    }
                }
            } catch (URISyntaxException e) {
            }
        } else {
            String proxyHost = Proxy.getHost(currentActivity);
            int proxyPort = Proxy.getPort(currentActivity);

            // An empty or null host leaves the result empty. The port is then not used.
            if (proxyHost != null && proxyHost.length() > 0) {
                proxyString = String.format("%s:%d", proxyHost, proxyPort);
            }
        }
        return proxyString;
    }

    static Object lock = new Object();

    public static void setCurrentUrl(String url) {
        // The lock keeps the stored URL and the crash report's active URL in step.
        synchronized (lock) {
            currentUrl = url;

            CrashInfo.setActiveUrl(url);
        }
    }

    /**
     * Reads under the same lock that setCurrentUrl holds, so a caller sees a URL that has already
     * been handed to the crash info.
     */
    public static String getCurrentUrl() {
        synchronized (lock) {
            return currentUrl;
        }
    }

    /**
     * Sends tracking only on the first run. The flag is cleared and committed before any tracking,
     * so a failure or crash in tracking never causes a retry on a later start. Needs init first,
     * because packageInfo supplies the version name.
     */
    public static void trackFirstRun(String uaCode, String referrerString) {
        Activity activity = currentActivity;

        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        boolean isFirstRun = preferences.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            // Modify the stored preference
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstRun", false);
            editor.commit();
        }

        if (isFirstRun) {
            try {
                GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.a();
                if (tracker == null) {
                    LogCategory.DEFAULT.log(LogLevel.ERROR, "### Failed to get GoogleAnalyticsTracker instance.");
                } else {
                    tracker.e();
                    tracker.a(uaCode, activity);

                    tracker.a(1, "Application Version", packageInfo.versionName);

                    tracker.a(2, "Distribution Source", "vendor");
                    tracker.a(3, "CPU architecture", "armv5");

                    tracker.a(referrerString);
                    if (!tracker.b()) {
                        LogCategory.DEFAULT.log(LogLevel.ERROR, "### GoogleAnalyticsTracker dispatch failed.");
                    }

                    tracker.d();
                }
            }
            catch(Throwable t) {
                LogCategory.DEFAULT.log(LogLevel.ERROR, "### Exception in google analytics: " + t);
            }
        }
    }

    /**
     * Returns null, with a debug log, when no activity is set or the referrer cannot be read.
     */
    public static String getReferrerCampaign(String referrerData) {
        String referralCampaign;
        if (currentActivity == null) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "getReferrerCampaignName failed, s_activity = null");
            referralCampaign = null;
        } else {
            referralCampaign = extractReferrer(currentActivity, referrerData);
            if(referralCampaign == null) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "getReferrerCampaignName failed, referrerString object null");
            }
        }

        return referralCampaign;
    }

    // Reads the stored referrer string from the tracker's internals via reflection
    private static String extractReferrer(Context context, String referral) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.a();
        String referrerString = null;

        if (tracker == null) {
            return null;
        }
        try {
            tracker.a(referral, context);
            Method methodGetHitStore = GoogleAnalyticsTracker.class.getDeclaredMethod("getHitStore", null);
            if (methodGetHitStore == null) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "getInstallReferrer failed, methodGetHitStore method not found");
                return null;
            }
            methodGetHitStore.setAccessible(true);
            Object hitStoreObj = methodGetHitStore.invoke(tracker, null);
            if (hitStoreObj == null) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "getInstallReferrer failed, hitStore object not found");
                return null;
            }

            Method methodGetReferrer = hitStoreObj.getClass().getDeclaredMethod("getReferrer", null);
            if (methodGetReferrer == null) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "getInstallReferrer failed, getReferrer method not found");
                return null;
            }
            methodGetReferrer.setAccessible(true);

            Object referrerObj = methodGetReferrer.invoke(hitStoreObj, null);
            if (referrerObj == null) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "getInstallReferrer failed, referrer object not found");
                return null;
            }

            Method methodGetReferrerString = referrerObj.getClass().getDeclaredMethod("getReferrerString", null);
            if (methodGetReferrerString == null) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "getInstallReferrer failed, methodGetReferrerString method not found");
                return null;
            }
            methodGetReferrerString.setAccessible(true);
            referrerString = (String) methodGetReferrerString.invoke(referrerObj, null);
        }
        catch(Exception exception) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "getInstallReferrer failed: " + exception.toString());
        }
        finally {
            tracker.d();
        }
        return referrerString;
    }

    /**
     * Returns null unless the branding package is installed, and this is checked before the cache.
     * A verified branding is then returned from the cache. Otherwise the first provider row is
     * read, its branding is checked against its signature with the public key asset, and only a
     * branding that passes is returned and cached.
     */
    public static String getBrandingName() {
        try {
            if (currentActivity.getPackageManager().getApplicationInfo("com.opera.branding", 0) == null)
                return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (verifiedBranding != null)
            return verifiedBranding;

        Uri brandingUri = Uri.parse("content://com.opera.branding.BrandingProvider/branding/1");
        @SuppressWarnings("deprecation")
        Cursor cursor = currentActivity.managedQuery(brandingUri, null, null, null, null);

        String branding = null;

        if(cursor != null && cursor.moveToNext()) {
            branding = cursor.getString(cursor.getColumnIndex("Branding"));
            String signature = cursor.getString(cursor.getColumnIndex("Signature"));
            String homescreenTitle = cursor.getString(cursor.getColumnIndex("HomescreenTitle"));
            String homescreenUrl = cursor.getString(cursor.getColumnIndex("HomescreenUrl"));
            // Adds the homescreen shortcut at most once, guarded by a preference flag. It needs a
            // non-empty title and URL, and runs before the signature check, so an unverified row
            // can still add it.
            if(!currentActivity.getPreferences(Activity.MODE_PRIVATE).getBoolean(
                    "isHomescreenShortcutCreated", false) && homescreenTitle != null && !homescreenTitle.equals("")
                    && homescreenUrl != null && !homescreenUrl.equals("")) {
                HomescreenShortcuts.getInstance().add(homescreenTitle, homescreenUrl);
                SharedPreferences.Editor editor = currentActivity.getPreferences(Activity.MODE_PRIVATE).edit();
                editor.putBoolean("isHomescreenShortcutCreated", true);
                editor.commit();
            }

            if(branding == null || signature == null)
                return null;

            InputStream keyStream = null;
            try {
                keyStream = currentActivity.getAssets().open("bream/pub_key");
                // A verification failure and an error reading the key both give null. Neither case
                // fills the cache, so the next call queries the provider again.
                if(SignatureVerifier.verify(keyStream, branding, signature)) {
                    verifiedBranding = branding;
                } else {
                    branding = null;
                }
            } catch (IOException e) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "ERROR while getting data for asset 'bream/pub_key': " + e.getMessage());
                branding = null;
            } finally {
                if (keyStream != null) {
                    try {
                        keyStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return branding;
    }

    /**
     * A missing package sets the current code to a fixed fallback value. The saved code is also
     * handed to the crash info, and versionChanged is true whenever the two codes differ.
     */
    public static void loadVersionInfo () {
        try {
            currentVersionCode = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersionCode = 666;
        }

        savedVersionCode = loadSavedVersionCode(currentActivity);

        LogCategory.DEFAULT.log(LogLevel.DEBUG, String.format("mVersionCode %d, savedVersionCode %d", currentVersionCode, savedVersionCode));

        CrashInfo.setPreviousVersionCode(savedVersionCode);
        versionChanged = currentVersionCode != savedVersionCode;
    }

    /**
     * Writes only when loadVersionInfo found a difference, so it must be called after
     * loadVersionInfo. With nothing loaded both codes are 0, and nothing is written.
     */
    public static void saveVersionCode() {
        if (versionChanged) {
            final SharedPreferences.Editor editor = currentActivity.getPreferences(Activity.MODE_PRIVATE).edit();
            editor.putInt("versionCode", currentVersionCode);
            editor.commit();
        }
    }

    /**
     * Uses the preference first. Only when that is 0 does it read an int from the lastVersionCode
     * file and delete the file. The finally block stores the result, even 0, so the next call
     * reads the file only if the stored value is still 0.
     */
    private static int loadSavedVersionCode(Activity activity) {
        int result = 0;
        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        result = preferences.getInt("versionCode", 0);
        if (result == 0) {
            DataInputStream stream = null;
            try {
                FileInputStream fs = activity.openFileInput("lastVersionCode");
                stream = new DataInputStream(fs);
                result = stream.readInt();
                stream.close();
                activity.deleteFile("lastVersionCode");
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "Unexpected exception " + e);
                // Only a read or close error gets here, so the stream exists.
                try {
                    stream.close();
                } catch (IOException closeError) {
                }
            } finally {
                SharedPreferences.Editor e = preferences.edit();
                e.putInt("versionCode", result);
                e.commit();
            }
        }

        return result;
    }

    /**
     * Reads the flag from the current activity's private preferences. It is false until
     * setPermissionsRestored has committed true.
     */
    public static boolean isPermissionsRestored() {
        SharedPreferences preferences = currentActivity.getPreferences(Activity.MODE_PRIVATE);
        return preferences.getBoolean("restPermCompl", false);
    }

    public static void setPermissionsRestored() {
        SharedPreferences.Editor editor = currentActivity.getPreferences(Activity.MODE_PRIVATE).edit();
        editor.putBoolean("restPermCompl", true);
        editor.commit();
    }

    public static boolean hasVersionChanged() {
        return versionChanged;
    }

    public static int getSavedVersionCode() {
        return savedVersionCode;
    }

    /**
     * Collects standard output only, with a newline after each line. The reader is closed and the
     * process destroyed on every exit path. An IOException yields a bracketed message in place of
     * output, so callers cannot tell it apart from output by type.
     */
    public static String execCommand(String command) {
        try {
            Process p = Runtime.getRuntime().exec(command);
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            try {
                StringBuilder sb = new StringBuilder();
                for(;;) {
                    String line = br.readLine();
                    if (line == null) break;
                    sb.append(line + "\n");
                }
                return sb.toString();
            } finally {
                br.close();
                p.destroy();
            }
        } catch (IOException e) {
            return "[exception: " + e.getMessage() + "]";
        }
    }

    /**
     * Returns the digest as 32 lowercase hex digits, or a bracketed message when the file is
     * missing, MD5 is unavailable or reading fails.
     */
    public static String md5OfFile(File file) {
        if (!file.exists())
            return "[file not found]";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            DigestInputStream dis = new DigestInputStream(new FileInputStream(file), md);
            try {
                byte[] buffer = new byte[16384];
                // DigestInputStream feeds each byte it reads into md, so the loop only has to
                // drain the file.
                while(dis.read(buffer) != -1)
                    ;
                // Format digest as 32 hex digits
                BigInteger n = new BigInteger(1, md.digest());
                String fullDigest = n.toString(16);
                // BigInteger drops leading zeros. For example, a digest whose first byte is 0x0a
                // gives 31 digits, and one '0' is put in front.
                if (fullDigest.length() < 32) {
                    char[] prefix = new char[32 - fullDigest.length()];
                    Arrays.fill(prefix, '0');
                    fullDigest = new String(prefix) + fullDigest;
                }
                return fullDigest;
            } finally {
                dis.close();
            }
        } catch (NoSuchAlgorithmException e) {
            return "[MD5 not found]";
        } catch (IOException e) {
            return "[exception: " + e.getMessage() + "]";
        }
    }

    /**
     * Needs appInfo, so setActivity must run first. From API 9 the resolver picks the directory,
     * and below that it is the lib folder under the data directory.
     */
    public static String getLibDir() {
        return AndroidVersion.isAtLeast(Build.VERSION_CODES.GINGERBREAD) ? LibDirResolver.resolve(appInfo) : new File(appInfo.dataDir, "lib").getPath();
    }

    /**
     * Get free storage space
     *
     * @return *-1* on fail, otherwise returns number of bytes available
     *
     */ 
    public static long getFreeStorageBytes() {
        // Measures the file system that holds the library directory.
        long result = -1;
        try {
            StatFs statFs = new StatFs(getLibDir());
            int availableBlocks = statFs.getAvailableBlocks();
            // The cast to long comes before the multiply to avoid int overflow. For example,
            // 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is above the int maximum of
            // 2,147,483,647.
            result = (long) availableBlocks * statFs.getBlockSize();
        } catch (IllegalArgumentException e) {
        }
        return result;
    }

    /**
     * Replaces the activity's content with the error layout, then reports the link error to the
     * crash handler.
     */
    public static void showLinkErrorScreen(UnsatisfiedLinkError exception) {
        currentActivity.setContentView(ErrorLayout.MAIN);

        // Select internal storage error in case of low free space
        //
        final long LOW_BYTES = 20 * 1024 * 1024;
        long freeBytes = getFreeStorageBytes();
        int errorMessage;
        if (freeBytes < 0) {
            errorMessage = ErrorStrings.GENERIC;
        } else if (freeBytes < LOW_BYTES) {
            errorMessage = ErrorStrings.LOW_STORAGE;
        } else {
            errorMessage = ErrorStrings.GENERIC;
        }

        View message = currentActivity.findViewById(ErrorViewIds.MESSAGE);
        ((TextView)message).setText(errorMessage);

        CrashHandler.reportJavaCrash(exception);
    }
}
