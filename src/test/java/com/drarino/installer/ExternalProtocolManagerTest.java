/*
 * Calls ProtocolBridge the way the engine does and checks where each request ends up. A scheme no
 * handler claims returns false, an upper-case UNIONPAY reaches UnionpayProtocolHandler, and
 * cancelling an id unregisters that handler's receiver only when the id is the active request.
 * RecordingProtocolBridge records what is sent back to the engine, so its list shows which
 * dispatched URLs were loaded.
 */
package com.drarino.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.drarino.unionpay.UnionpayProtocolHandler;
import com.opera.shell.ProtocolBridge;

import engine.RecordingProtocolBridge;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingProtocolBridge.class)
public class ExternalProtocolManagerTest {
	@Test
	public void engineRequestsReachTheHandlerOfTheirSchemeAndStopsOnlyActiveIds() {
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		Intent pay = new Intent(Intent.ACTION_VIEW, Uri.parse("unionpay://pay?order=1"));
		ResolveInfo app = new ResolveInfo();
		// Registering an activity that resolves the unionpay VIEW intent makes a payment app
		// appear installed, so the handler starts it and registers its receiver.
		app.activityInfo = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.unionpay.example", "PayActivity"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pay, app);

		// No handler claims the scheme, but the id is active: a URL for it is loaded.
		assertFalse(ProtocolBridge.sendRequest("mailto", "mailto:a@example.com", 3));
		ExternalProtocolManager.getInstance().dispatchUrl("http://example.com/3", 3);

		assertTrue(ProtocolBridge.sendRequest("UNIONPAY", "unionpay://pay?order=1", 4));
		assertTrue(UnionpayProtocolHandler.getInstance().isReceiverRegistered());
		// Id 9 was never sent, so this cancel leaves the active request and its receiver in place.
		ProtocolBridge.cancelRequest(9);
		assertTrue(UnionpayProtocolHandler.getInstance().isReceiverRegistered());
		ProtocolBridge.cancelRequest(4);
		assertFalse(UnionpayProtocolHandler.getInstance().isReceiverRegistered());
		// Id 4 is cancelled by now, so this URL is dropped, which is why the recorded list holds
		// only the load for id 3.
		ExternalProtocolManager.getInstance().dispatchUrl("http://example.com/4", 4);

		assertEquals(Arrays.asList("load http://example.com/3 3"), RecordingProtocolBridge.calls);
	}
}
