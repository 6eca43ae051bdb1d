/*
 * Checks how the activity routes incoming intents. Intents that arrive before the surface is shown
 * are queued and replayed in order once it is shown. After that each intent is handled at once.
 * URL player paths end up under external storage, and while a payment app is running, a VIEW
 * intent opens nothing.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.shell.ProtocolBridge;

import engine.RecordingNavigationBridge;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNavigationBridge.class)
public class IntentHandlerTest {
	private static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	@Test
	public void intentsBeforeStartupAreReplayedInOrderThenHandedOnAtOnce() {
		// Only the first voice result is searched, as the expected 'search first' shows.
		ArrayList<String> voice = new ArrayList<String>(Arrays.asList("first", "second"));
		ActivityController<DrarinoActivity> controller = Robolectric.buildActivity(DrarinoActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// Four intents arrive after setup but before the surface exists, and none may reach the
		// bridge yet; the view intent carrying flag 0x100000 is never opened at all, as its
		// absence from the replay shows.
		controller.newIntent(view("http://a.example/"))
				.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "cats"))
				.newIntent(view("http://history.example/").addFlags(0x100000))
				.newIntent(new Intent("android.speech.action.VOICE_SEARCH_RESULTS")
						.putStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_STRINGS", voice));
		assertEquals(Arrays.asList(), RecordingNavigationBridge.calls);

		// Showing the surface completes startup and replays the queue in arrival order.
		AppHost.showSurface(controller);
		assertEquals(Arrays.asList("open http://a.example/", "search cats", "search first"),
				RecordingNavigationBridge.calls);

		RecordingNavigationBridge.calls.clear();
		// Player paths come out under external storage whatever relative parts they had:
		// 'lists/../u.txt' becomes <ext>/u.txt, and the log '../escape.log' is replaced by the
		// fixed prefix <ext>/urlplayer_.
		String ext = Environment.getExternalStorageDirectory().getPath();
		controller.newIntent(new Intent("com.opera.browser.intent.action.URLPLAYER")
				.putExtra("URLLIST", "lists/../u.txt").putExtra("LOGFILE", "../escape.log"));
		// After startup an intent is handled at once, without queuing.
		controller.newIntent(view("http://b.example/"));
		assertEquals(Arrays.asList("player " + ext + "/u.txt " + ext + "/urlplayer_", "open http://b.example/"),
				RecordingNavigationBridge.calls);

		// While a payment app runs, the payment's return intent is kept from the browser.
		ResolveInfo payApp = new ResolveInfo();
		payApp.activityInfo = new ActivityInfo();
		payApp.activityInfo.packageName = "pay.example";
		payApp.activityInfo.name = "Pay";
		// Registers an app for the payment URL so that sendRequest finds a handler and returns
		// true.
		shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(view("unionpay://pay"), payApp);
		assertTrue(ProtocolBridge.sendRequest("unionpay", "unionpay://pay", 7));
		controller.newIntent(view("http://c.example/"));
		// Only the last recorded call is checked; it is still the b.example open, so the c.example
		// intent produced nothing.
		assertEquals("open http://b.example/", RecordingNavigationBridge.calls.get(RecordingNavigationBridge.calls.size() - 1));
	}
}
