/*
 * With NFC reported present, checks both directions of beaming. A URI in an NDEF_DISCOVERED intent
 * sent to the running activity reaches the referrer entry that RecordingMediaLauncher records. The
 * push-message callback on the default adapter builds a message whose first record is the URL last
 * given to NativeBridge.handleUrl.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.bream.jni.NativeBridge;

import engine.RecordingMediaLauncher;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingMediaLauncher.class)
public class ReferrerAndBeamTest {
	@Test
	public void aBeamedUrlReachesTheReferrerEntryAndTheCurrentUrlIsBeamed() {
		// Set before the activity starts, so start-up already sees NFC as available.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActivityController<DrarinoActivity> controller = AppHost.start(new Intent(Intent.ACTION_MAIN));

		Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		discovered.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new NdefMessage[] { new NdefMessage(NdefRecord.createUri("http://example.com/beamed")) });
		// newIntent hands the tag to the running activity instead of starting another; the 100 ms
		// idle lets queued work reach the recorder.
		controller.newIntent(discovered);
		AppHost.idle(100);
		assertEquals(Arrays.asList("http://example.com/beamed"), RecordingMediaLauncher.referrers);

		NativeBridge.handleUrl("http://example.com/current");
		NfcAdapter.CreateNdefMessageCallback beam = shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).getNdefPushMessageCallback();
		// The callback is given a null event, so it builds the message without reading one.
		assertEquals("http://example.com/current", beam.createNdefMessage(null).getRecords()[0].toUri().toString());
	}
}
