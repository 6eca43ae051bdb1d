/*
 * Records the pause calls the engine gets while media button presses arrive. A press that comes
 * before the browser runs is dropped. While it is in front, each play/pause or headset-hook press
 * toggles pause for the plugin once, even though down and up both arrive; other keys do nothing.
 * After the activity pauses, presses do nothing as well.
 */
package com.opera.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.core.bridge.PluginNatives;

import engine.RecordingPluginNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingPluginNatives.class)
public class MediaButtonTest {
	@Test
	public void eachPressTogglesPauseOfThePluginsOnceWhileTheBrowserIsInFront() throws Exception {
		// A press that reaches the manifest's receiver before the browser runs is dropped.
		press(RuntimeEnvironment.getApplication(), new MediaButtonIntentHandler.MediaButtonIntentReceiver(),
				KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		ActivityController<DrarinoActivity> controller = AppHost.start(new Intent(Intent.ACTION_MAIN));
		DrarinoActivity app = controller.get();
		// Creates plugin 31, whose pause state the presses below toggle.
		PluginNatives.createPluginView(1, 31, null, null, 0, 0, 0, 100, 50, true, 100, 100, 50, 0);
		// AudioManager's explicit press goes to the component the handler registered, created as the manifest declares it
		ComponentName component = new ComponentName(app, MediaButtonIntentHandler.MediaButtonIntentReceiver.class);
		// The receiver is built from the class name the manifest declares, so the press follows
		// whatever class the manifest names.
		String declared = app.getPackageManager().getReceiverInfo(component, 0).name;
		BroadcastReceiver explicit = (BroadcastReceiver) Class.forName(declared).getConstructor().newInstance();

		// Headset hook pauses (true), play/pause resumes (false), and volume up adds nothing:
		// three presses, two calls.
		press(app, null, KeyEvent.KEYCODE_HEADSETHOOK);
		press(app, explicit, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		press(app, explicit, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(Arrays.asList("pause:31:true", "pause:31:false"), RecordingPluginNatives.calls);

		controller.pause();
		// A copy, so any later call shows as a difference.
		ArrayList<String> paused = new ArrayList<String>(RecordingPluginNatives.calls);
		press(app, null, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(paused, RecordingPluginNatives.calls);
	}

	/** A key's down and up, broadcast as Android sends them, or to the one receiver given. */
	private static void press(Context app, BroadcastReceiver receiver, int key) {
		// Down comes before up, as Android sends them.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key));
			if (receiver == null) {
				app.sendBroadcast(press);
			} else {
				receiver.onReceive(app, press);
			}
		}
		// Running the main looper lets broadcasts and posted work finish before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
