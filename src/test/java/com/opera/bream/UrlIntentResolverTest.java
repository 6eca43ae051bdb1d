/*
 * Checks that the two URL resolvers the engine calls, MediaLauncher.canPlayMedia and
 * IntentUtils.isValidUrl, accept the same URLs and start the same activity intents. Intents are
 * compared as toUri(0) strings popped from the activity's started list. It also checks document
 * opening, sharing and video links, which start a chooser wrapping the real intent, and that
 * refused or null input starts nothing.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.drarino.mobile.AppHost;
import com.opera.bream.jni.MediaLauncher;
import com.opera.common.logging.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UrlIntentResolverTest {
	/**
	 * Each check pops the next started intent, so checks must follow the order in which the
	 * intents were started.
	 */
	private ShadowActivity activity;

	@Test
	public void urlsTheEngineHandsOnBecomeActivityIntents() {
		activity = shadowOf(AppHost.start(new Intent(Intent.ACTION_MAIN)).get());
		// toUri leaves out the default action, VIEW.
		String view = "#Intent;category=android.intent.category.BROWSABLE;";
		// SENDTO is not the default action, so it shows in the URI.
		String sendTo = "#Intent;action=android.intent.action.SENDTO;";

		assertBoth("tel:5551234", "tel:5551234" + view + "end");
		assertBoth("wtai://wp/mc;5551234", "tel:5551234" + view + "end");
		// The three ;-separated fields of the ap form become phone, name and notes extras on a
		// contacts INSERT intent.
		assertBoth("wtai://wp/ap;5551234;Ann;friend", "content://contacts/people#Intent;action=android.intent.action.INSERT;"
				+ "S.name=Ann;S.notes=friend;S.phone=5551234;end");
		assertBoth("mailto:ann@mail.example?subject=Hi%20there", "mailto:ann@mail.example?subject=Hi%20there" + sendTo + "end");
		// Recipients 111,222 become '111;222', body wins over sms_body, and subject is dropped.
		assertBoth("sms:111,222?body=Hello&sms_body=Other&subject=S", "sms:111;222" + sendTo + "S.sms_body=Hello;end");
		// For mmsto the to and cc values join the path as recipients, 111,222,333, and subject and
		// sms_body become extras.
		assertBoth("mmsto:111?to=222&cc=333&sms_body=B&subject=S", "mmsto:111,222,333" + sendTo + "S.subject=S;S.sms_body=B;end");
		assertBoth("intent://scan/#Intent;scheme=zxing;package=com.example.scan;component=com.example.scan/.Scan;end",
				"zxing://scan/" + view + "package=com.example.scan;end");
		// callto: is the one case where the two differ: canPlayMedia turns it into tel:, while
		// isValidUrl keeps callto:.
		assertTrue(MediaLauncher.canPlayMedia("callto:5551234"));
		assertEquals("tel:5551234" + view + "end", started());
		assertTrue(IntentUtils.isValidUrl("callto:5551234"));
		assertEquals("callto:5551234" + view + "end", started());
		// An unknown wtai function and a wtai URL with a single slash are refused by both, and the
		// null below shows that none of the four started anything.
		assertFalse(MediaLauncher.canPlayMedia("wtai://other/mc;5551234"));
		assertFalse(IntentUtils.isValidUrl("wtai://other/mc;5551234"));
		assertFalse(MediaLauncher.canPlayMedia("wtai:/wp/mc;5551234"));
		assertFalse(IntentUtils.isValidUrl("wtai:/wp/mc;5551234"));
		assertEquals(null, activity.getNextStartedActivity());

		// Registers pdf so that openDocument's lookup by extension finds application/pdf.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		IntentUtils.openDocument("/sdcard/a.pdf");
		assertEquals("file:///sdcard/a.pdf#Intent;type=application/pdf;end", chosen());
		// toUri percent-encodes the URL in the TEXT extra when the intent is turned into a string.
		IntentUtils.shareUrl("http://example.com/", "Example");
		assertEquals("#Intent;action=android.intent.action.SEND;type=text/plain;"
				+ "S.android.intent.extra.SUBJECT=Example;S.android.intent.extra.TEXT=http%3A%2F%2Fexample.com%2F;end", chosen());
		// The video id comes from the v parameter, and the t parameter does not appear in the
		// result.
		MediaLauncher.openYoutubeVideo("http://m.youtube.com/watch?v=abc&t=1");
		assertEquals("vnd.youtube:abc?vndapp=youtube_mobile&vndclient=mv-google&vndel=home", chosen());
		// A null URL starts nothing.
		MediaLauncher.openYoutubeVideo(null);
		assertEquals(null, activity.getNextStartedActivity());
	}

	/** Both resolvers the engine calls start the same intent for the URL. */
	private void assertBoth(String url, String intent) {
		// The URL is the assertion message, so a failing row names itself.
		assertTrue(MediaLauncher.canPlayMedia(url));
		assertEquals(url, intent, started());
		assertTrue(IntentUtils.isValidUrl(url));
		assertEquals(url, intent, started());
	}

	private String started() {
		// Flags 0 give the URI form the expected strings are written in.
		return activity.getNextStartedActivity().toUri(0);
	}

	private String chosen() {
		// Unwraps a chooser: the real intent sits in EXTRA_INTENT, after checking that the outer
		// action is ACTION_CHOOSER.
		Intent chooser = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).toUri(0);
	}
}
