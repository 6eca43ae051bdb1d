/*
 * Checks the upgrade work that runs after startup when the stored versionCode differs from the
 * app's. Settings under opera/profiles/smartphone move up into opera, the external opera/cache
 * directory is deleted, and no opera_tmp is left behind. Files are also handed to the restrict
 * call that RecordingDeviceNatives records, and restPermCompl marks that pass as done.
 */
package com.opera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;

import engine.RecordingDeviceNatives;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingDeviceNatives.class)
public class AfterSplashTaskTest {
	/**
	 * Creates the directory if needed and a file whose content is its own name, so a moved file
	 * can be recognised by what it holds.
	 */
	private static File write(File dir, String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		FileWriter writer = new FileWriter(file);
		writer.write(name);
		writer.close();
		return file;
	}

	@Test
	public void upgradeMovesOldSettingsCleansCachesAndTightensPermissions() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		String data = app.getApplicationInfo().dataDir;
		// An older version left its profile behind and its version code in the activity's prefs.
		SharedPreferences prefs = app.getSharedPreferences("DrarinoActivity", 0);
		// This differs from the version code 1 expected afterwards, which is what sends startup
		// down the upgrade path.
		prefs.edit().putInt("versionCode", 0x7fff).commit();
		write(new File(data, "opera/profiles/smartphone"), "opera.ini");
		write(new File(data, "opera/profiles/smartphone/etc"), "x");
		File extCache = write(new File(Environment.getExternalStorageDirectory(), "opera/cache"), "page.html");
		File files = new File(data, "files");
		write(new File(files, "sub"), "f.txt");

		AppHost.start(new Intent(Intent.ACTION_MAIN));
		// Idles until restPermCompl is set, at most 100 steps of 100 ms, because the checks below
		// need that work to have finished.
		for (int i = 0; i < 100 && !prefs.getBoolean("restPermCompl", false); i++) {
			AppHost.idle(100);
		}

		assertEquals("opera.ini", new String(Files.readAllBytes(new File(data, "opera/opera.ini").toPath())));
		assertTrue(new File(data, "opera/etc/x").exists());
		assertFalse(new File(data, "opera_tmp").exists());
		// The whole cache directory is gone, not just the file inside it.
		assertFalse(extCache.getParentFile().exists());
		assertTrue(prefs.getBoolean("restPermCompl", false));
		assertEquals(1, prefs.getInt("versionCode", 0));
		List<String> restricted = RecordingDeviceNatives.restricted;
		assertTrue(restricted.contains(new File(data, "opera/opera.ini").getPath()));
		// The last three restricted paths show the files tree handled children first: the file,
		// then sub, then files itself.
		assertEquals(Arrays.asList(files + "/sub/f.txt", files + "/sub", files.getPath()),
				restricted.subList(restricted.size() - 3, restricted.size()));
	}
}
