package com.drarino.periodNotification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.IBinder;

import com.opera.deviceinfo.DeviceInfoUtils;
import com.opera.deviceinfo.internal.PreferenceHelper;
import com.drarino.channel.ProductInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the notification polling thread. Binding is not supported, so onBind returns null.
 */
public class DisplayNotificationService extends Service {

    /**
     * If true, the polling loop stops.
     */
    volatile boolean stopRequested;

    /**
     * Thread for {@link NotificationPollTask}
     */
    private Thread pollingThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // The flag is cleared before the thread starts so the first loop check sees false.
            stopRequested = false;
            pollingThread = new Thread(new NotificationPollTask(this));
            pollingThread.start();
        } catch (Exception e) {
            // swallow
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags,
	    int startId) {
	// Sticky, so the system recreates the service after killing it, and onCreate then starts a new
	// polling thread.
	return START_STICKY;
    };

    @Override
    public void onDestroy() {
	// The interrupt wakes the poll thread from its sleep and ends its loop. The flag set
	// afterwards stops the loop if the interrupt lands outside the sleep.
	pollingThread.interrupt();
	super.onDestroy();
	stopRequested = true;
    }

    /**
     * Configures <code>client</code> with the device proxy when on a mobile network.
     */
    public final void applyProxy(HttpClient client) {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentInfo = connManager.getActiveNetworkInfo();
		// The proxy is set only on an available mobile connection with a non-null default host.
		// Otherwise the client keeps a direct route.
		if (currentInfo != null && currentInfo.isAvailable()
				&& currentInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String deviceProxy = Proxy.getDefaultHost();
			int deviceProxyPort = Proxy.getDefaultPort();
			if (deviceProxy != null) {
				HttpHost proxy = new HttpHost(deviceProxy, deviceProxyPort);
				HttpParams params = client.getParams();
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
	}

    /**
     * Build display notification request body.
     * 
     * @warning This method runs on the polling thread.
     * 
     * @return A string representing a serialized JSON object, which in turn
     *         contains a set of name-value pairs those are used as parameters
     *         of the request, or an empty string if building it failed.
     */
    final /* package */String buildRequestBody() {
		// Any failure returns "", which the poll loop treats as skipping the request this round.
		JSONObject reqData = new JSONObject();
		String reqStr = "";
		try {
			DeviceInfoUtils.initialize(this);
			// Unlike the other fields, uid is not replaced by "NONE" when null.
			reqData.put("uid", DeviceInfoUtils.getUserId());
			String imei = DeviceInfoUtils.getImei();
			// Falls back to the serial when no IMEI is available.
			if (imei == null)
				imei = DeviceInfoUtils.getSerial();
			putValue(reqData, "imei", imei);
			putValue(reqData, "imsi", DeviceInfoUtils.getImsi());
			putValue(reqData, "channel", DeviceInfoUtils.getCid());
			putValue(reqData, "branding", ProductInfo.getVersion());
	        putValue(reqData, "campaign", DeviceInfoUtils.getCampaign());
	        putValue(reqData, "mac", DeviceInfoUtils.getMacAddress());

			// The flag defaults to false and is sent as the string "1" or "0".
			boolean newUser = PreferenceHelper.loadBoolean(this,
					"newUser", false);
			if (newUser)
				putValue(reqData, "newuser", "1");
			else
				putValue(reqData, "newuser", "0");
			reqStr = reqData.toString();
		} catch (Exception e) {
		}
		return reqStr;
	}
    
	/**
	 * Puts a <code>null-safe</code> string value to <code>reqData</code>.
	 * 
	 * @param reqData
	 *            The <code>JSONObject</code> to take the data.
	 * @param key
	 *            Key to be referenced.
	 * @param prefVal
	 *            Value to insert; <code>null</code> is stored as "NONE".
	 * @throws JSONException
	 *             Thrown on failure.
	 */
	private static void putValue(JSONObject reqData, String key, String prefVal)
			throws JSONException {
		reqData.put(key, (prefVal != null) ? prefVal : "NONE");
	}
}
