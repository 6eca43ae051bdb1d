/*
 * Sends SEARCH key events to the engine view and follows both outcomes. A short press reaches the
 * engine as a key down and up, recorded by RecordingNativeBridge. A long press sends nothing more
 * and starts the speech recognizer. Its results are listed in SelectionDialog only for RESULT_OK,
 * and choosing a row hands that row to the launcher that RecordingMediaLauncher records, then
 * closes the dialog.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;

import com.drarino.mobile.AppHost;
import com.opera.BaseOpera;
import com.opera.bream.BreamSurfaceView;

import engine.RecordingMediaLauncher;
import engine.RecordingNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingNativeBridge.class, RecordingMediaLauncher.class})
public class SelectionDialogTest {
	// Down time and event time are both time; meta state, device id and scan code are 0, with the
	// given repeat and flags.
	private static KeyEvent key(int action, long time, int repeat, int flags) {
		return new KeyEvent(time, time, action, KeyEvent.KEYCODE_SEARCH, repeat, 0, 0, 0, flags);
	}

	@Test
	public void searchPressGoesToTheEngineAndALongPressListsTheSpokenRowsForTheListener() {
		BaseOpera opera = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		BreamSurfaceView view = opera.getEngine();
		RecordingNativeBridge.calls.clear();

		// a short press is the engine's search key
		view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 100, 0, 0));
		assertTrue(view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, 110, 0, 0)));
		// Both calls carry 110, the UP's time, so the DOWN at 100 is forwarded only once the UP
		// arrives, as 0 then 1 with SEARCH recorded as -13.
		assertEquals(Arrays.asList("key 0 -13 0 110", "key 1 -13 0 110"), RecordingNativeBridge.calls);

		// a long press starts the speech recognizer instead
		view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 200, 0, 0));
		// A repeat of 1 with FLAG_LONG_PRESS makes this a long press, so the DOWN at 200 is never
		// sent and the count stays at the short press's 2.
		view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 700, 1, KeyEvent.FLAG_LONG_PRESS));
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, 900, 0, 0));
		assertEquals(2, RecordingNativeBridge.calls.size());
		ShadowActivity.IntentForResult started = shadowOf(opera).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());

		Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("opera house", "open house")));
		// A cancelled result shows no dialog even with results attached.
		shadowOf(opera).receiveResult(started.intent, Activity.RESULT_CANCELED, spoken);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(opera).receiveResult(started.intent, Activity.RESULT_OK, spoken);
		AppHost.idle(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("opera house", "open house"), Arrays.asList(shadowOf(dialog).getItems()));
		assertTrue(SelectionDialog.getInstance().isShowing());

		shadowOf(dialog).clickOnItem(1);
		// The pick is posted, so the idle is needed before the launcher's record is checked.
		AppHost.idle(10);
		assertEquals(Arrays.asList("open house"), RecordingMediaLauncher.opened);
		assertFalse(SelectionDialog.getInstance().isShowing());
	}
}
