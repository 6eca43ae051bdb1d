/*
 * Runs the polling loop on the service's thread for as long as no stop is requested, the
 * "systemNotification" preference is true and the network is connected. Once the stored interval
 * since lastRequestTime has passed, it posts buildRequestBody's JSON and shows the server's title,
 * content and optional url as a notification. lastRequestTime and requestInterval are kept in
 * NotificationPrefs, so the schedule carries across service restarts. Between rounds it sleeps for
 * timeNext. An interrupt or a failed loop condition ends the loop and stops the service.
 */
package com.drarino.periodNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.opera.deviceinfo.internal.PreferenceHelper;
import com.drarino.mobile.DrarinoActivity;
import com.drarino.mobile.R;

import java.net.UnknownHostException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

final class NotificationPollTask implements Runnable {

    final DisplayNotificationService service;

    NotificationPollTask(DisplayNotificationService service) {
	this.service = service;
    }

    @Override
    public final void run() {
	final BasicResponseHandler responseHandler = new BasicResponseHandler();
	// The endpoint can be overridden by a system property. The same HttpPost is reused every
	// round, and only its entity is replaced.
	final HttpPost httpPost = new HttpPost(System.getProperty("drarino.notification.url", "https://notifications.example/cnmhd.php"));
	httpPost.setHeader("Accept", "application/json");
	httpPost.setHeader("Content-Type", "application/json");
	HttpParams httpParams = httpPost.getParams();
	// Both the connect timeout and the read timeout are 30,000 ms.
	HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
	HttpConnectionParams.setSoTimeout(httpParams, 30000);
	httpPost.setParams(httpParams);

	// One day in milliseconds. This is the sleep used until a response or a stored schedule gives
	// another value.
	long timeNext = 86400000L;
	while ((!service.stopRequested)
		&& PreferenceHelper.loadBoolean(service,
			"systemNotification",
			true)
		&& NetworkChangedReceiver.isConnected(service)) {
	    try {
		long timeNowMillis = System.currentTimeMillis();
		long timeLastReq = NotificationPrefs.getLong(service,
			"lastRequestTime");
		long timeReqInterval = NotificationPrefs.getLong(service,
			"requestInterval");
		// On first run both preferences read 0, so the difference is always at least 0 and a
		// request goes out at once.
		if (timeNowMillis - timeLastReq >= timeReqInterval) {
		    String reqStr = service.buildRequestBody();
		    // An empty string means buildRequestBody failed. In that case nothing is sent, the
		    // preferences are not updated, and the loop sleeps timeNext.
		    if (!reqStr.equals("")) {
			HttpClient httpClient = new DefaultHttpClient();
			service.applyProxy(httpClient);
			httpPost.setEntity(new StringEntity(reqStr));
			String responseBody = httpClient.execute(httpPost,
				responseHandler);

			if (responseBody != null) {
			    JSONObject response = new JSONObject(responseBody);
			    // reqinterval is in hours. For example, 0.5 gives 1,800,000 ms. A missing key
			    // throws, which skips the notification and the preference writes.
			    timeReqInterval = (long) (response
				    .getDouble("reqinterval") * 3600 * 1000);
			    // A notification is built unless title, content and url are all null.
			    if (!(response.isNull("title")
				    && response.isNull("content") && response
				    .isNull("url"))) {
				String title = response.getString("title");
				String content = response.getString("content");
				String url = null;
				if (!response.isNull("url")) {
				    url = response.getString("url");
				}
				// The setting and the stop flag are checked again because the network call can
				// take up to the timeouts.
				if (PreferenceHelper.loadBoolean(
					service,
					"systemNotification",
					true)&&!service.stopRequested) {
				    final String tickerText = service
					    .getString(R.string.notification_from_server_ticker);
				    Notification notification = new Notification(
					    R.drawable.notification_icon,
					    tickerText,
					    System.currentTimeMillis());
				    notification.flags |= Notification.FLAG_AUTO_CANCEL
					    | Notification.FLAG_INSISTENT;
				    PendingIntent contentIntent;
				    // Without a url, the notification's pending intent wraps an empty Intent.
				    if (url == null) {
					contentIntent = PendingIntent
						.getActivity(service, 0,
							new Intent(), 0);
				    } else {
					// With a url, tapping opens it in DrarinoActivity as an ACTION_VIEW intent.
					contentIntent = PendingIntent
						.getActivity(
							service,
							0,
							new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(url),
								service,
								DrarinoActivity.class),
							0);
				    }
				    notification.setLatestEventInfo(service,
					    title,
					    content, contentIntent);
				    ((NotificationManager) service
					    .getSystemService(Context.NOTIFICATION_SERVICE))
					    .notify(1, notification);
				}
			    }
			    // The next sleep follows the server interval. If the body is null, the previous
			    // timeNext is kept and stored.
			    timeNext = timeReqInterval;
			}
			// Stores the request time together with timeNext, so the next round compares against
			// this interval.
			NotificationPrefs.putLong(service, "lastRequestTime",
				timeNowMillis);
			NotificationPrefs.putLong(service,
				"requestInterval", timeNext);
		    }
		} else {
		    // Waits only the remaining time. For example, an interval of 3,600,000 ms with the
		    // last request 1,000,000 ms ago sleeps 2,600,000 ms.
		    timeNext = timeReqInterval - (timeNowMillis - timeLastReq);
		}
	    } catch (HttpHostConnectException e) {
		// swallow silently if it is a connect exception
	    } catch (UnknownHostException e) {
		// swallow silently if it is a connect exception
	    } catch (Exception e) {
	    }
	    // Reached after swallowed exceptions too, so a failed round retries after the previous
	    // timeNext.
	    try {
		Thread.sleep(timeNext);
	    } catch (InterruptedException e) {
		// onDestroy interrupts this thread, which ends the loop here.
		break;
	    }
	}
	// Runs however the loop ends, so the service stops once polling stops.
	service.stopSelf();
    }
}
