/*
 * Collects crash-report details in static fields that other code fills in while the app runs, and
 * formats them as KEY="value" lines in buildExtraInfo. Library mappings come from /proc/self/maps:
 * loadProcMaps caches the matching lines per library, getProcMaps joins that cache into one string
 * and keeps it, and findLoadAddress scans the joined string. So getProcMaps or setProcMaps must
 * run before findLoadAddress. Tab URLs are kept in the order they were first added and also update
 * the latest URL, and the instance methods read package and telephony data through the Context
 * given at construction.
 */
package com.opera.crashhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.opera.common.AndroidVersion;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CrashInfo
{
    private Context context;

    // cached information
    private static Map procMapsCache = new HashMap();
    /**
     * Stays null until getProcMaps or setProcMaps runs; once it is set, getProcMaps returns it as
     * is, so libraries loaded later are not added.
     */
    private static String procMaps = null;
    private static int previousVersionCode = 0;
    private static String latestUrl = "";
    private static String activeUrl = "";
    private static String status = "";
    /**
     * Keyed by tab index; re-adding an index replaces its URL but keeps its first position,
     * because a LinkedHashMap keeps insertion order on replacement.
     */
    private static Map openTabs = new LinkedHashMap();
    private static String openTabsText = null;
    private static String libDirListing = null;
    private static String operaLibMd5 = null;
    private static String breamLibMd5 = null;
    /**
     * -1 means not known, and buildExtraInfo then leaves the line out.
     */
    private static long libDirFreeBytes = -1;

    /*
     * Caches the lines of /proc/self/maps that mention the given library.
     */
    public static void loadProcMaps(String libName)
    {
        // Each library is read at most once; a library with no matching lines is cached as well,
        // so it is not read again.
        if (procMapsCache.get(libName) != null) { return; }

        try {

            BufferedReader reader = new BufferedReader(
                    new FileReader("/proc/self/maps"));

            String libraryMaps = "";
            String line;
            try
            {
                while ((line = reader.readLine()) != null)
                {
                    if (line.contains(libName))
                    {
                        // Every matching line keeps its newline, so getProcMaps can join the
                        // cached texts directly.
                        libraryMaps += line + "\n";
                    }
                }
            } catch (IndexOutOfBoundsException e)
            {
            }
            procMapsCache.put(libName, libraryMaps);
            LogCategory.DEFAULT.log(LogLevel.DEBUG, libraryMaps);
            reader.close();

        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void setProcMaps(String maps)
    {
        procMaps = maps;
    }

    public static long findLoadAddress(String libName)
    {
        // Throws if procMaps is still null, so getProcMaps or setProcMaps has to run first.
        for (String line : procMaps.split("\n"))
        {

            if (line.contains(libName) == false) continue;

            // Splits a maps line such as "40000000-40100000 r-xp 00000000 1f:01 123 /lib/x.so" on
            // runs of spaces, so parts[2] is the file offset.
            String[] parts = line.split(" +");

            try
            {
                // Only the mapping whose file offset is zero counts, which is the segment that
                // starts the library; the example line yields 0x40000000.
                if (Long.parseLong(parts[2], 16) != 0) continue;

                return Long.parseLong(parts[0].split("-")[0], 16);

            } catch (NumberFormatException e)
            {
            } catch (ArrayIndexOutOfBoundsException e)
            {
            }
        }

        // Also returned when every matching line is malformed, because those lines are skipped by
        // the empty catch blocks.
        return -1;
    }

    public static String getProcMaps()
    {
        if (procMaps != null)
            return procMaps;

        procMaps = "";

        // HashMap order, so the libraries are not joined in any fixed order.
        for (String m : (Collection<String>) procMapsCache.values())
        {
            procMaps += m;
        }

        return procMaps;
    }

    public static void setPreviousVersionCode(int code)
    {
        previousVersionCode = code;
    }

    public static int getPreviousVersionCode()
    {
        return previousVersionCode;
    }

    public static void addOpenTab(int index, String url)
    {
        if (url == null) return;

        openTabs.put(index, url);
        // Adding a tab also makes its URL the latest URL.
        latestUrl = url;
    }

    public static void setLatestUrl(String url)
    {
        if (url == null) return;
        latestUrl = url;
    }

    public static String getLatestUrl()
    {
        return latestUrl;
    }

    public static String getLatestUrlWithoutQuery()
    {
        return stripQuery(latestUrl);
    }

    public static void setActiveUrl(String url)
    {
        if (url == null) return;
        activeUrl = url;
    }

    public static String getActiveUrl()
    {
        return activeUrl;
    }

    public static void setStatus(String newStatus)
    {
        status = newStatus;
    }

    public static String getStatus()
    {
        return status;
    }

    public static void setOpenTabsText(String tabs)
    {
        openTabsText = tabs;
    }

    public static String getOpenTabsText()
    {
        // Text given through setOpenTabsText takes precedence over the tab map.
        if (openTabsText != null)
            return openTabsText;

        StringBuilder ret = new StringBuilder();
        for (String url : (Collection<String>) openTabs.values())
        {
            // Each URL is written without its query, one per line, in the map's insertion order.
            ret.append(stripQuery(url));
            ret.append("\n");
        }
        return ret.toString();
    }

    public static void removeOpenTab(int index)
    {
        openTabs.remove(index);
    }

    private static String stripQuery(String url)
    {
        int i = url.indexOf("?");
        if (i != -1)
            url = url.substring(0, i + 1);
        return url;
    }

    public CrashInfo(Context c)
    {
        context = c;
        AndroidVersion.init();
    }

    public final String getVersionName()
    {
        // Any failure, including a missing package, leaves the placeholder text in place.
        String versionName = "unknown version";
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e)
        {
            // Ignore
        }
        return versionName;
    }

    private String getPackageName()
    {
        String packageName = "unknown package";
        try
        {
            packageName = context.getPackageName();
        } catch (Exception e)
        {
            // Ignore
        }
        return packageName;
    }

    public final String getVersionCode()
    {
        String versionCode = "unknown code";
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = Integer.toString(pi.versionCode);
        } catch (Exception e)
        {
            // Ignore
        }
        return versionCode;
    }

    public static String getCpuAbi()
    {
        String cpuAbi = AndroidVersion.cpuAbi;

        // Matches ABIs such as "armeabi-v7a", where the group holds 7 and gives "armeabi-v7a", or
        // "armeabi-v6l", where 6 gives "armeabi". A value without non-digits followed by "-v" and
        // digits, such as "x86", is returned unchanged.
        Pattern pattern = Pattern.compile("\\D+-v(\\d+).*");
        Matcher matcher = pattern.matcher(cpuAbi);
        if (matcher.find())
        {
            if (Integer.parseInt(matcher.group(1)) < 7)
            {
                cpuAbi = "armeabi";
            } else
            {
                cpuAbi = "armeabi-v7a";
            }
        }
        return cpuAbi;
    }

    public static String getAndroidCodename()
    {
        // Only SDK levels 3 to 14 have names; level 15 and above, for example, return
        // "Unknown-15".
        switch (AndroidVersion.sdkVersion)
        {
        case 3:
            return "Cupcake";

        case 4:
            return "Donut";

        case 5:
        case 6:
        case 7:
            return "Éclair";

        case 8:
            return "Froyo";

        case 9:
        case 10:
            return "Gingerbread";

        case 11:
        case 12:
        case 13:
            return "Honeycomb";

        case 14:
            return "Ice-cream";

        default:
            return "Unknown-" + AndroidVersion.sdkVersion;
        }
    }

    private static String readModVersion()
    {
        String modversion = "none";
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(
                    "/system/build.prop"));
            String key;
            while ((key = reader.readLine()) != null)
            {
                if (key.contains("ro.modversion="))
                {
                    // Takes the text after the line's first "=" from the first line that contains
                    // "ro.modversion="; the result is "none" when no line has it or the file
                    // cannot be read.
                    modversion = key.substring(key.indexOf("=") + 1);
                    break;
                }
                modversion = "none";
            }
            reader.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return modversion;
    }

    public final String buildExtraInfo()
    {
        StringBuilder info = new StringBuilder();

        // Values are wrapped in double quotes as they are, without escaping.
        info.append("VERSION_NAME=\"" + getVersionName() + "\"\n");
        info.append("PACKAGE_NAME=\"" + getPackageName() + "\"\n");
        info.append("VERSION_CODE=\"" + getVersionCode() + "\"\n");
        info.append("PREVIOUS_VERSION_CODE=\"" + previousVersionCode + "\"\n");
        info.append("DEVICE=\"" + Build.DEVICE + "\"\n");
        info.append("MODEL=\"" + Build.MODEL + "\"\n");
        info.append("MANUFACTURER=\"" + AndroidVersion.manufacturer + "\"\n");
        info.append("BRAND=\"" + Build.BRAND + "\"\n");
        info.append("TRUE_CPU_ABI=\"" + AndroidVersion.cpuAbi + "\"\n");
        info.append("SDK=\"" + AndroidVersion.sdkVersion + "\"\n");
        info.append("ANDROID_VERSION=\"" + Build.VERSION.RELEASE + "\"\n");
        info.append("MOD_VERSION=\"" + readModVersion() + "\"\n");
        TelephonyManager telephonyManager =
                (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
        // -1 stands for a device without a telephony service.
        int networkType =
                telephonyManager == null ? -1 : telephonyManager.getNetworkType();

        info.append("NETWORK_TYPE=\"" + networkType + "\"\n");
        // The URLs go through stripQuery, so their query values never reach the report.
        info.append("LATEST_URL=\"" + stripQuery(latestUrl) + "\"\n");
        info.append("ACTIVE_URL=\"" + stripQuery(activeUrl) + "\"\n");

        String locales = Locale.getDefault().getLanguage() + "-" +
            Locale.getDefault().getCountry();
        info.append("LOCALES=\"" + locales + "\"\n");
        info.append("STATUS=\"" + status + "\"\n");
        // The optional lines appear only when their values were set; LIB_DIR_FREE_BYTES is written
        // without quotes, and the listing starts on the line after LIB_DIR_LS=.
        if (operaLibMd5 != null)
            info.append("LIBOPERA_MD5=\"" + operaLibMd5 + "\"\n");
        if (breamLibMd5 != null)
            info.append("LIBBREAM_MD5=\"" + breamLibMd5 + "\"\n");
        if (libDirFreeBytes != -1)
            info.append("LIB_DIR_FREE_BYTES=" + libDirFreeBytes + "\n");
        if (libDirListing != null)
            info.append("LIB_DIR_LS=\n" + libDirListing + "\n");

        return info.toString();
    }

    /**
     * @param lsOutput a listing of the lib directory
     */
    public static void setLibDirListing(String lsOutput)
    {
        // A null listing is ignored, so any earlier listing is kept.
        if (lsOutput != null)
            libDirListing = lsOutput;
    }

    /**
     * @param md5 the MD5 digest of the Opera library file
     */
    public static void setOperaLibMd5(String md5)
    {
        if (md5 != null)
            operaLibMd5 = md5;
    }

    /**
     * @param md5 the MD5 digest of the Bream library file
     */
    public static void setBreamLibMd5(String md5)
    {
        if (md5 != null)
            breamLibMd5 = md5;
    }

    /**
     * @param free the free bytes on the file system of the lib directory.
     * Set -1 to skip.
     */
    public static void setLibDirFreeBytes(long free)
    {
        // Unlike the other setters, any value is taken, and -1 removes the line from the report
        // again.
        libDirFreeBytes = free;
    }
}
