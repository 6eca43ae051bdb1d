/*
 * Checks that Clipboard and ClipboardUtils share the host's system clipboard. An empty clipboard
 * reads as an empty string, and text the host puts there is seen by both classes. Text set through
 * either class is read back by the other and by the host's ClipboardManager.
 */
package com.opera.bream.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.drarino.mobile.AppHost;
import com.opera.device.ClipboardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
	@Test
	public void bothBridgesSetGetAndSeeTheHostsClipboard() {
		ClipboardManager host = AppHost.start(new Intent(Intent.ACTION_MAIN)).get().getApplicationContext().getSystemService(ClipboardManager.class);
		// Nothing has been copied yet, so the getter gives an empty string rather than null.
		assertEquals("", Clipboard.getClipboardText());

		host.setPrimaryClip(ClipData.newPlainText("", "from another app"));
		assertTrue(Clipboard.hasClipboardText());
		assertEquals("from another app", ClipboardUtils.getClipboardText());

		// Setting through one class and reading through the other shows there is no separate copy
		// held by either class.
		Clipboard.setClipboardText("copied");
		assertTrue(ClipboardUtils.hasClipboardText());
		assertEquals("copied", ClipboardUtils.getClipboardText());
		ClipboardUtils.setClipboardText("again");
		assertEquals("again", Clipboard.getClipboardText());
		assertEquals("again", host.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
