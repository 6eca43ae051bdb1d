/*
 * Supplies the package name, platform type and dialog texts that an installer uses for the Alipay
 * plugin, and asks a server whether the installed version needs an update. getUpdateUrl passes the
 * installed version to buildRequest, which wraps it in a JSON request and passes it to
 * sendRequest. sendRequest posts the request through SecureHttpClient and parses the reply. A
 * failure at any step yields a null response or null URL, which getUpdateUrl returns as no update.
 */
package com.drarino.alipay;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.opera.common.AppHelper;
import com.drarino.installer.PluginInstaller;
import com.drarino.installer.SecureHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlipayUpdateChecker implements PluginInstaller {
    @Override
    public final String getPackageName() {
        return "com.alipay.android.app";
    }

    @Override
    public final int getPlatformType() {
        // Tablets report platform type 1 and all other devices report 9.
        return AppHelper.isTablet(AppHelper.getActivity()) ? 1 : 9;
    }

    @Override
    public final String getCheckingMessage() {
        return "\u6b63\u5728\u68c0\u6d4b\u5b89\u5168\u652f\u4ed8\u670d\u52a1\u7248\u672c";
    }

    @Override
    public final String getInstallTitle() {
        return "\u786e\u8ba4\u5b89\u88c5\u652f\u4ed8\u5b9d";
    }

    @Override
    public final String getInstallMessage() {
        return "\u60a8\u786e\u8ba4\u8981\u5b89\u88c5\u652f\u4ed8\u5b9d\u5b89\u5168\u652f\u4ed8\u63d2\u4ef6";
    }

    @Override
    public final String getUpdateUrl(PackageInfo info) {
        // With no installed package, the server is still asked, with an empty version string.
        if (info == null) {
            info = new PackageInfo();
            info.versionName = "";
        }

        String updateUrl = null;

        try {
            JSONObject response = buildRequest(info.versionName);
            // A null response throws here and is caught, as is a missing key; any needUpdate value
            // other than "true" also leaves the URL null.
            if (response.getString("needUpdate").equalsIgnoreCase("true")) {
                updateUrl = response.getString("updateUrl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateUrl;
    }

    private static JSONObject buildRequest(String version) {
        JSONObject response = null;

        try {
            // Request shape:
            // {"action":"update","data":{"platform":"android","version":...,"partner":...}}, plus
            // "type":"pad" on tablets.
            JSONObject request = new JSONObject();
            request.put("action", "update");
            JSONObject data = new JSONObject();
            data.put("platform", "android");
            data.put("version", version);
            data.put("partner", "YOUR_ALIPAY_PARTNER_ID");
            if (AppHelper.isTablet(AppHelper.getActivity())) {
                data.put("type", "pad");
            }

            request.put("data", data);
            response = sendRequest(request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    private static JSONObject sendRequest(final String body) {
        SecureHttpClient client = new SecureHttpClient(AppHelper.getRootView().getContext());
        JSONObject response = null;

        try {
            // The system property drarino.msp.url overrides the endpoint; without it, the default
            // address is used.
            String text = System.getProperty("drarino.msp.url", "https://msp.alipay.com/x.htm");
            synchronized (client) {
                text = client.post(body, text);
            }
            // A failed post or a non-JSON body is caught here and leaves response null.
            response = new JSONObject(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response != null) {
            Log.d("AlipayInstallContex", response.toString());
        }

        return response;
    }
}
