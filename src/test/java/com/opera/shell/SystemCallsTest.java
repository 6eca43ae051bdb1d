/*
 * Starts the host activity under Robolectric and checks that each engine-facing shell utility
 * reaches the matching Android service through that activity's shadows. The steps cover the
 * launcher shortcut broadcast, a shortcut named by an installed branding package, share intents
 * (sent direct, or through the chooser when the named activity is gone), the extension list and
 * widget timestamp, and a saved preference. All steps share one activity, its application and its
 * package manager, so the order matters. Packages installed and flags set earlier stay in force
 * for every later step.
 */
package com.opera.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.common.logging.SystemBridge;
import com.opera.deviceinfo.internal.PreferenceHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class SystemCallsTest {
	@Test
	public void engineSystemCallsReachTheirAndroidServices() throws Exception {
		// Every shadow below is taken from this activity or its application, so the utilities must
		// reach the same services that it holds.
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();

		ShortcutInstaller.addLauncherShortcut();
		// The test reads this same list again after the branding query without fetching it anew,
		// so it counts on the list taking later broadcasts.
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The newest broadcast is the last entry; earlier entries may come from startup.
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Drarino", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(DrarinoActivity.class.getName(), ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		// The default is true, so false here proves the extra was set to false, not just left out.
		assertFalse(install.getBooleanExtra("duplicate", true));

		// An installed branding names a home-screen shortcut: the engine's branding query adds it.
		PackageInfo branding = new PackageInfo();
		branding.packageName = "com.opera.branding";
		shadowOf(activity.getPackageManager()).installPackage(branding);
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList("Branding", "Signature", "HomescreenTitle", "HomescreenUrl"));
		// Only the homescreen title and url are filled; Branding and Signature stay null.
		row.setResults(new Object[][] {{null, null, "News", "http://example.com/news"}});
		shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://com.opera.branding.BrandingProvider/branding/1"), row);
		// The test expects this call to return null and, along the way, to send the branding's
		// shortcut broadcast that is checked next.
		assertEquals(null, SystemBridge.getDataDirectory());
		install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("News", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut opens a VIEW intent for the branding url, aimed at this same activity
		// class.
		Intent opens = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals("http://example.com/news", opens.getDataString());
		assertEquals(DrarinoActivity.class.getName(), opens.getComponent().getClassName());

		PackageInfo sharer = new PackageInfo();
		sharer.packageName = "com.example.share";
		shadowOf(activity.getPackageManager()).installPackage(sharer);
		assertTrue(SystemUtils.isAppInstalled("com.example.share"));
		assertFalse(SystemUtils.isAppInstalled("com.example.absent"));
		assertTrue(SystemUtils.shareToApp("com.example.share", "com.example.share.Send", "http://example.com/", "Example"));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.example.share.Send", share.getComponent().getClassName());
		assertEquals("http://example.com/", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Example", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// A package the package manager doesn't know makes sharing report false.
		assertFalse(SystemUtils.shareToApp("com.example.absent", "com.example.absent.Send", "x", "y"));
		// The named activity is gone: the system's chooser offers the package's share targets.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "Chooser"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
		assertTrue(SystemUtils.shareToApp("com.example.share", "com.example.share.Gone", "http://example.com/", "Example"));
		// The chooser carries the real share intent in EXTRA_INTENT. It names the package but no
		// component, so any share target in that package may take it.
		Intent offered = (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.share", offered.getPackage());
		assertEquals(null, offered.getComponent());

		// The extension list asset names no .oex file.
		assertArrayEquals(new String[0], ExtensionUtils.listExtensionFiles());
		// Before any timestamp is written, the widgets need updating.
		assertTrue(ExtensionUtils.shouldUpdateWidgets());
		File widgets = new File(activity.getApplicationInfo().dataDir, "opera/widgets/widgets.dat");
		widgets.getParentFile().mkdirs();
		widgets.createNewFile();
		// Setting the time to 0 makes the file older than the installed package.
		widgets.setLastModified(0);
		ExtensionUtils.touchWidgetTimestamp();
		// Touching sets the widgets file to the package file's time plus 1 ms: a package time of T
		// gives T+1. After that, no update is reported.
		assertEquals(new File(activity.getPackageResourcePath()).lastModified() + 1, widgets.lastModified());
		assertFalse(ExtensionUtils.shouldUpdateWidgets());

		// saveBoolean is given no context, so this passes only if the value reaches the same
		// preferences that loadBoolean reads through the activity.
		assertTrue(PreferenceHelper.saveBoolean("newUser", true));
		assertTrue(PreferenceHelper.loadBoolean(activity, "newUser", false));
	}
}
