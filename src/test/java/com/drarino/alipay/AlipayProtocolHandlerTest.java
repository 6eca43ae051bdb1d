/*
 * Sends the "alipay" protocol through ProtocolBridge three times, against a local update server
 * and a faked plugin package and service, and checks the calls recorded by
 * RecordingProtocolBridge. Request 11 gets an unpaid answer and is cancelled. Request 12 gets
 * resultStatus 9000, loads its callback URL and shows the memo. Request 13 finds a newer plugin
 * version on the server and is cancelled before reaching the service. The steps share the server,
 * the installed package and the recorded call list, so their order matters.
 */
package com.drarino.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;

import com.alipay.android.app.a;
import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.shell.ProtocolBridge;

import engine.RecordingProtocolBridge;

import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingProtocolBridge.class)
public class AlipayProtocolHandlerTest {
	static final String PAY_URL = "alipay://securitypay/?partner%3D%222088%22%26total_fee%3D%221.00%22";

	@Test
	public void payUrlGoesToTheAlipayServiceAndOnlyAPaidResultLoadsTheCallback() throws Exception {
		// The server, its URL property, the default HTTPS socket factory and the advertised
		// version are all set up before AppHost.start launches the activity.
		MspUpdateServer msp = new MspUpdateServer();
		System.setProperty("drarino.msp.url", msp.url());
		HttpsURLConnection.setDefaultSSLSocketFactory(msp.trustingContext().getSocketFactory());
		// Advertising 3.0, the same version as the installed package, lets the first two payment
		// requests proceed.
		msp.release("3.0", "https://127.0.0.1/alipay.apk");
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.alipay.android.app";
		plugin.versionName = "3.0";
		// A package with this name and version makes the plugin appear installed, and the mapping
		// below routes the IAlixPay intent to a plain Binder.
		shadowOf(activity.getPackageManager()).installPackage(plugin);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.alipay.android.app.IAlixPay").setPackage(plugin.packageName), new ComponentName(plugin.packageName, "MspService"), new Binder());

		// The service stand-in answers unpaid: the protocol is cancelled.
		assertTrue(ProtocolBridge.sendRequest("alipay", PAY_URL, 11));
		// Requests finish asynchronously, so each step waits for its recorded call before
		// asserting.
		waitForCalls(1);
		// The request's query reaches the service in decoded form, with a pay_channel_id field
		// added.
		assertEquals(Arrays.asList("partner=\"2088\"&total_fee=\"1.00\"&pay_channel_id=\"10050\""), a.received);
		assertEquals(Arrays.asList("cancel"), RecordingProtocolBridge.calls);
		ProtocolBridge.cancelRequest(11);

		// Setting this answer before request 12 gives result status 9000 and a callBackUrl, which
		// come back as a load call for id 12.
		a.answerWith("resultStatus={9000};memo={paid};result={partner=\"2088\"&success=\"true\"};callBackUrl={http://shop.example/done}");
		assertTrue(ProtocolBridge.sendRequest("alipay", PAY_URL, 12));
		waitForCalls(2);
		assertEquals("load http://shop.example/done 12", RecordingProtocolBridge.calls.get(1));
		// The memo field of the answer appears as the message of the most recent alert dialog.
		AlertDialog memo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("paid", shadowOf(memo).getMessage().toString());
		ProtocolBridge.cancelRequest(12);

		// A newer plugin on the update server: no payment, the protocol is cancelled.
		msp.release("3.1", "https://127.0.0.1/alipay.apk");
		assertTrue(ProtocolBridge.sendRequest("alipay", PAY_URL, 13));
		waitForCalls(3);
		assertEquals("cancel", RecordingProtocolBridge.calls.get(2));
		assertEquals(2, a.received.size());
		msp.stop();
	}

	/**
	 * Polls for at most 100 rounds of AppHost.idle(100). If the count is never reached it returns
	 * quietly, and the next assertion fails.
	 */
	private static void waitForCalls(int count) {
		for (int i = 0; i < 100 && RecordingProtocolBridge.calls.size() < count; i++) {
			AppHost.idle(100);
		}
	}
}
