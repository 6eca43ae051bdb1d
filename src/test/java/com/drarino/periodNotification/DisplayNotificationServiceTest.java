/*
 * Follows the polled notification path from end to end against a local NotificationServer. A
 * connectivity broadcast with an active network starts DisplayNotificationService, which polls the
 * server and shows what it publishes as notification 1. Tapping the notification opens
 * DrarinoActivity with the published URL. Losing the network, or turning notifications off in the
 * default preferences, makes the service stop itself.
 */
package com.drarino.periodNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarino.mobile.DrarinoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DisplayNotificationServiceTest {
	@Test
	public void connectivityStartsThePollThatShowsTheServersNotificationUntilTheNetworkIsGone() throws Exception {
		NotificationServer server = new NotificationServer();
		System.setProperty("drarino.notification.url", server.url());
		// 0.0001 hours is 0.36 s, so several polls fit inside one waitFor.
		server.setIntervalHours(0.0001);
		server.publish("drarino", "News", "Something new", "http://example.com/news");
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is made active before the broadcast so that the receiver sees
		// a network.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the broadcast receiver queued on the main looper, which records the service start.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, DisplayNotificationService.class), started.getComponent());
		// Robolectric only records started services, so the service is built from the recorded
		// intent and given onCreate and one onStartCommand with flags 0 and start id 1.
		DisplayNotificationService service = Robolectric.buildService(DisplayNotificationService.class, started).create().startCommand(0, 1).get();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two or more requests show that the poll repeats rather than running once.
		waitFor(() -> shadowOf(notifications).getNotification(1) != null && server.requests.size() >= 2);
		Notification shown = shadowOf(notifications).getNotification(1);
		assertEquals("News", shadowOf(shown).getContentTitle());
		assertEquals("Something new", shadowOf(shown).getContentText());
		// Sending the content intent the way a tap does must start an activity with the VIEW
		// action and the published URL.
		shown.contentIntent.send();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tapped.getAction());
		assertEquals("http://example.com/news", tapped.getDataString());
		assertEquals(DrarinoActivity.class.getName(), tapped.getComponent().getClassName());
		// The first request identifies the device: channel drarino, campaign default, the branding
		// string, newuser 0 and a uid of 32 characters.
		JSONObject sent = server.requests.get(0);
		assertEquals("drarino", sent.getString("channel"));
		assertEquals("default", sent.getString("campaign"));
		assertEquals("oupengmobile_1_6", sent.getString("branding"));
		assertEquals("0", sent.getString("newuser"));
		assertEquals(32, sent.getString("uid").length());

		// A newer notification for the channel reaches the same device.
		server.publish("drarino", "More news", "Something newer", "http://example.com/more");
		// Advances the main looper by a second so that any poll scheduled on it gets to run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The newer notification replaces the old one under the same id 1.
		waitFor(() -> "More news".equals(shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle()));
		assertEquals("Something newer", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

		// Once there is no active network, the running service must notice and stop itself.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(service).isStoppedBySelf());

		// Notifications turned off: a new start stops at once without asking the server.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The package name plus _preferences is the default SharedPreferences file, and setting
		// systemNotification to false there turns notifications off.
		app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putBoolean("systemNotification", false).commit();
		int asked = server.requests.size();
		// Only create runs here, so both the stop and the missing server request must come from
		// creation alone.
		DisplayNotificationService off = Robolectric.buildService(DisplayNotificationService.class, started).create().get();
		waitFor(() -> shadowOf(off).isStoppedBySelf());
		assertTrue(shadowOf(off).isStoppedBySelf());
		assertEquals(asked, server.requests.size());
		server.stop();
	}

	/**
	 * Checks the condition every 100 ms of real time, up to 100 times, and returns silently on
	 * timeout, so callers assert afterwards.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}
}
