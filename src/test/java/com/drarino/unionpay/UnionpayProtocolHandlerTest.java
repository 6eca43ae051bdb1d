/*
 * Follows one payment through UnionpayProtocolHandler. With no app to handle the URL the request
 * is cancelled, and with one installed that app is started with the URL. VIEW intents that arrive
 * in the meantime are not opened, and the ACTION_PAY_RESULT broadcast loads its URL for the
 * request and unregisters the receiver. ShadowNavigationBridge.opened lists the URLs that were
 * opened, and RecordingProtocolBridge lists the calls made back to the engine.
 */
package com.drarino.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.shell.ProtocolBridge;

import engine.RecordingProtocolBridge;
import engine.ShadowNavigationBridge;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingProtocolBridge.class)
public class UnionpayProtocolHandlerTest {
	@Test
	public void paymentAppGetsTheUrlNewIntentsWaitAndItsResultEndsThePayment() {
		ActivityController<DrarinoActivity> controller = AppHost.start(new Intent(Intent.ACTION_MAIN));
		DrarinoActivity activity = controller.get();
		// Counted after startup, so only the URLs opened later are compared.
		int opened = ShadowNavigationBridge.opened.size();

		// No payment app: the protocol is cancelled.
		assertTrue(ProtocolBridge.sendRequest("unionpay", "unionpay://pay?order=1", 5));
		assertEquals(Arrays.asList("cancel"), RecordingProtocolBridge.calls);
		// Clears request 5 so that request 6 is the only active one later on.
		ProtocolBridge.cancelRequest(5);

		Intent pay = new Intent(Intent.ACTION_VIEW, Uri.parse("unionpay://pay?order=2"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
				new android.content.ComponentName("com.unionpay.example", "PayActivity"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pay, app);
		// A mixed-case scheme name is accepted, and the started activity receives the same URL as
		// its data.
		assertTrue(ProtocolBridge.sendRequest("UnionPay", "unionpay://pay?order=2", 6));
		assertEquals(pay.getData(), shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(UnionpayProtocolHandler.getInstance().isReceiverRegistered());

		// A VIEW intent that arrives while the payment is open is not opened yet, so the opened
		// count stays the same.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/during")));
		AppHost.idle(100);
		assertEquals(opened, ShadowNavigationBridge.opened.size());

		activity.sendBroadcast(new Intent(UnionpayProtocolHandler.ACTION_PAY_RESULT, Uri.parse("http://shop.example/paid")));
		AppHost.idle(100);
		// Index 1 follows the earlier cancel, and the result URL is loaded for request 6.
		assertEquals("load http://shop.example/paid 6", RecordingProtocolBridge.calls.get(1));
		assertFalse(UnionpayProtocolHandler.getInstance().isReceiverRegistered());

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/after")));
		AppHost.idle(100);
		// After the payment ends, new intents are opened again and appended at the index counted
		// at the start.
		assertEquals("http://example.com/after", ShadowNavigationBridge.opened.get(opened));
	}
}
