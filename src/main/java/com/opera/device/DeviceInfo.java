/*
 * Answers device queries: display size and density, locale and time zone, SIM operator codes,
 * network availability and the device UUID as two longs. Services are fetched through AppHelper's
 * current activity on each call, so nothing is cached. It also builds a bug report query string
 * and probes, by drawing text, how the monospace font renders three script samples.
 */
package com.opera.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.opera.common.AppHelper;
import com.opera.common.DeviceIdentity;
import com.opera.common.FullscreenState;
import com.opera.common.LanguageResolver;
import com.opera.locale.LocaleList;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo
{

    // DisplayMetrics

    public static int getScreenWidth() {
        // A fresh DisplayMetrics is filled from the default display on each call, so an
        // orientation change shows on the next call.
        WindowManager wm = (WindowManager) AppHelper.getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) AppHelper.getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getXDpi() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        AppHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The float dpi is truncated toward zero, so 320.8 gives 320.
        return (int) displayMetrics.xdpi;
    }

    public static int getYDpi() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        AppHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) displayMetrics.ydpi;
    }

    public static int getDensityPercent() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        AppHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Density as a whole percent, truncated: 1.5 gives 150, 2.625 gives 262.
        return (int) (100f * displayMetrics.density);
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getLanguageCode() {
        return LanguageResolver.resolve(LocaleList.getInstance());
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getCountryCode() {
        Locale loc = Locale.getDefault();
        // The default locale's country is lowercased, so US gives us; a locale with no country
        // gives an empty string.
        return loc.getCountry().toLowerCase();
    }

    public static native int a();

    // SIM card

    public static int getSimMcc() {
        TelephonyManager telephonyManager = (TelephonyManager) AppHelper.getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        int mcc = 0;
        // Returns 0 unless the SIM is ready and the operator string is non-null; otherwise the
        // first three digits form the code, as 310 from 310260.
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String networkOperator = telephonyManager.getSimOperator();
            if (networkOperator != null) {
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
            }
        }
        return mcc;
    }

    public static int getSimMnc() {
        TelephonyManager telephonyManager = (TelephonyManager) AppHelper.getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        int mnc = 0;
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String networkOperator = telephonyManager.getSimOperator();
            if (networkOperator != null) {
                // Everything after the first three characters is parsed as an int: 310260 gives
                // 260, and 00101 gives 1 because leading zeros drop.
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
        }
        return mnc;
    }

    // Network

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) AppHelper.getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mobileAvailable = mobile != null && mobile.isAvailable();
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiAvailable = wifi != null && wifi.isAvailable();
        // A type with no NetworkInfo counts as unavailable; isAvailable means a connection on that
        // type is possible, not that one is up, and either type is enough.
        return mobileAvailable || wifiAvailable;
    }

    public static String getActiveNetworkInfo2() {
        ConnectivityManager connectivity = (ConnectivityManager) AppHelper.getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return AppHelper.getProxyString(connectivity.getActiveNetworkInfo());
    }

    public static void moveToBack() {
        AppHelper.getActivity().moveTaskToBack(true);
    }

    public static void setEnabledFlag(boolean flag) {
        FullscreenState.setFullscreenRequested(flag);
    }

    public static long[] getUuidParts() {
        long[] parts = new long[2];
        // Index 0 holds the UUID's least significant bits and index 1 the most significant, so new
        // UUID(parts[1], parts[0]) rebuilds it.
        parts[0] = DeviceIdentity.getInstance().getDeviceId().getLeastSignificantBits();
        parts[1] = DeviceIdentity.getInstance().getDeviceId().getMostSignificantBits();
        return parts;
    }

    public static boolean isFeatureEnabled() {
        return AppHelper.isLegacyDevice();
    }

    public static void refresh() {
        AppHelper.markInitialized();
    }

    /**
     * Values are appended without URL encoding, so they must already be query-safe; release goes
     * to version, url goes to build, and mo falls back to unknown when Build.MODEL is null.
     */
    public static String buildBugReportUrl(String url, String release) {
        StringBuilder bugReportUrl = new StringBuilder();
        bugReportUrl.append("http://bugreport.example/?pl=Android");
        bugReportUrl.append("&version=");
        bugReportUrl.append(release);
        bugReportUrl.append("&build=");
        bugReportUrl.append(url);
        bugReportUrl.append("&mo=");
        bugReportUrl.append((Build.MODEL != null) ? Build.MODEL : "unknown");
        return bugReportUrl.toString();
    }

    /**
     * Sets bit i+1 when the left strip of sample i drawn in full differs from its first character
     * drawn alone, meaning context changed how that character rendered; bit 0 is never set. A
     * difference only in sample 1 gives 4; on the two listed products only sample 0 is tested and
     * a hit gives 14.
     */
    public static int getFontSupportMask() {
        Bitmap wholeBitmap = Bitmap.createBitmap(10, 16, Config.ARGB_8888);
        Bitmap firstCharBitmap = Bitmap.createBitmap(10, 16, Config.ARGB_8888);
        boolean isLimitedDevice = "GT-S5660".equals(Build.PRODUCT)
                || "GT-S5830".equals(Build.PRODUCT);
        Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        TextPaint paint = new TextPaint();
        paint.setTypeface(font);
        paint.setTextSize(16);
        Rect bounds = new Rect();
        Canvas canvas = new Canvas();
        int fontSupportBitmask = 0;
        String samples[] = {
                "\u05E0\u05E1\u05E2", // Hebrew
                "\u0628\u062A\u062B", // Arabic
                "\uFE91\uFEF4\uFEE6", // Arabic presentation forms
        };
        for (int i = 0; i < (isLimitedDevice ? 1 : samples.length); ++i) {
            paint.getTextBounds(samples[i], 0, samples[i].length(), bounds);
            canvas.setBitmap(wholeBitmap);
            // SRC with transparent wipes every pixel, which is needed because both bitmaps are
            // reused for each sample.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            // Offsetting by -left and -top puts the top-left of the text bounds at the origin, so
            // both drawings line up pixel for pixel.
            canvas.drawText(samples[i], -bounds.left, -bounds.top, paint);
            canvas.setBitmap(firstCharBitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            canvas.drawText(samples[i], 0, 1, -bounds.left, -bounds.top, paint);
            boolean equal = true;
            // Only a left strip half the first character's advance wide is compared, held between
            // 4 and the bitmap's 10 pixels: an advance of 9 gives 4, and 25 gives 12, capped to
            // 10.
            int width = Math.max(Math.min(Math.round(paint.measureText(samples[i], 0, 1)) / 2,
                    wholeBitmap.getWidth()), 4);
            int height = Math.min(bounds.height(), wholeBitmap.getHeight());
            for (int y, x = 0; equal && x < width; ++x) {
                for (y = 0; y < height; ++y) {
                    if (wholeBitmap.getPixel(x, y) != firstCharBitmap.getPixel(x, y)) {
                        equal = false;
                        break;
                    }
                }
            }
            if (!equal) {
                fontSupportBitmask |= 1 << (i + 1);
                if (isLimitedDevice) {
                    // Only sample 0 runs on these products, so its hit also sets the bits of
                    // samples 1 and 2.
                    fontSupportBitmask |= 1 << (i + 2);
                    fontSupportBitmask |= 1 << (i + 3);
                }
            }
        }
        // Frees the pixel memory of both scratch bitmaps, which are never handed out.
        wholeBitmap.recycle();
        firstCharBitmap.recycle();
        return fontSupportBitmask;
    }
}
