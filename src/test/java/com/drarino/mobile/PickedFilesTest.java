/*
 * Checks how DrarinoActivity routes activity results. Gallery picks and camera captures started
 * through SystemUtils.invokeApp are turned into file paths and handed to the engine, and
 * RecordingSystemUtils records each one as a string. A speech result from a long SEARCH press goes
 * instead to the base activity's list dialog. EmptyMediaScanner takes over the media authority, so
 * the camera step sees an empty media provider.
 */
package com.drarino.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;

import com.opera.shell.SystemUtils;

import engine.RecordingSystemUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSystemUtils.class)
public class PickedFilesTest {
	/**
	 * A minimal provider that answers every call with an empty Bundle, every query with null and
	 * every change with nothing done. Once it is registered under the media authority, it replaces
	 * the shadowed MediaStore for the rest of the test.
	 */
	public static final class EmptyMediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedAndCapturedImagesReachTheEngineAndOtherResultsTheBase() {
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		ShadowActivity host = shadowOf(activity);

		// invokeApp returning true means an activity was started for a result, and the next
		// started-for-result intent is the pick request.
		assertTrue(SystemUtils.invokeApp("gallery", null));
		ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "cat.jpg");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting into the shadowed MediaStore yields a content URI whose DATA column is the
		// file path the engine is expected to receive for it.
		Uri content = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		Cursor media = activity.getContentResolver().query(content, null, null, null, null);
		media.moveToFirst();
		String picked = media.getString(media.getColumnIndex(MediaStore.Images.Media.DATA));
		media.close();
		// Three results for the same pick request: a content URI that resolves to its DATA path, a
		// file URI that yields its path /sdcard/dog.jpg, and a cancel with no data that reaches
		// the engine as null.
		host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));
		host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/dog.jpg")));
		host.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

		// The media scanner the system asks about the camera's output file finds nothing in it yet.
		Robolectric.setupContentProvider(EmptyMediaScanner.class, "media");
		assertTrue(SystemUtils.invokeApp("camera", null));
		ShadowActivity.IntentForResult capture = host.getNextStartedActivityForResult();
		// The path the capture result is expected to report, under the app's external images
		// directory.
		String captured = Environment.getExternalStorageDirectory() + "/Android/data/com.drarino.mobile/images/captured_img.jpg";
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The capture result carries no intent, so the recorded path cannot come from the result
		// itself.
		host.receiveResult(capture.intent, Activity.RESULT_OK, null);

		// Each entry holds a number that tells gallery results (140626) from camera results
		// (140627), then the result code (-1 for RESULT_OK, 0 for RESULT_CANCELED), then the path
		// or null, in the order the results arrived.
		assertEquals(Arrays.asList("140626 -1 " + picked, "140626 -1 /sdcard/dog.jpg",
				"140626 0 null", "140627 -1 " + captured), RecordingSystemUtils.results);

		// A long SEARCH press asks for speech; its results reach the base activity's list dialog.
		activity.getEngine().onKeyLongPress(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		ShadowActivity.IntentForResult speech = host.getNextStartedActivityForResult();
		// The recognizer's list keeps its order in the dialog, so item 1 is the second result,
		// hats.
		host.receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("cats", "hats"))));
		assertEquals("hats", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
	}
}
