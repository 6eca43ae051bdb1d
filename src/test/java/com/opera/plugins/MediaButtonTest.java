package com.opera.plugins;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.core.bridge.PluginNatives;

import engine.RecordingPluginNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingPluginNatives.class)
public class MediaButtonTest {
	@Test
	public void headsetAndPlayPauseKeyDownsTogglePauseOfThePlugins() throws Exception {
		DrarinoActivity app = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		PluginNatives.createPluginView(1, 31, null, null, 0, 0, 0, 100, 50, true, 100, 100, 50, 0);
		// Android creates the receiver the manifest names for the media-button broadcast
		ResolveInfo declared = app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0).get(0);
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(declared.activityInfo.name).getConstructor().newInstance();

		for (int key : new int[] {KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_VOLUME_UP}) {
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
			}
		}

		assertEquals(Arrays.asList("pause:31:true", "pause:31:false"), RecordingPluginNatives.calls);
	}
}
