/*
 * Builds a temporary font folder, points the font-directory system property at it, and checks the
 * order FontRegistry.loadFontList gives under a UK and then a Japanese locale. getFontFiles is
 * read after each load, so the second call shows the list being rebuilt for the new locale.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;

import com.opera.core.bridge.DeviceNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FontRegistryTest {
	@Test
	public void theHostsFontsAreListedByPriorityForTheLocale() throws Exception {
		File dir = Files.createTempDirectory("fonts").toFile();
		new File(dir, "more").mkdir();
		// DroidSans_Subset.ttf, Clockopia.ttf, SkyLight.ttf and readme.txt never appear in the
		// lists, while Extra.otf is found in the subfolder and listed last.
		for (String name : new String[] {"Zed.ttf", "DroidSans.ttf", "DroidSansFallback.ttf", "MTLmr3m.ttf", "DroidSans_Subset.ttf",
				"Clockopia.ttf", "SkyLight.ttf", "readme.txt", "more/Extra.otf"}) {
			new File(dir, name).createNewFile();
		}
		System.setProperty("drarino.font.dir", dir.getPath() + "/");

		Locale.setDefault(Locale.UK);
		FontRegistry.loadFontList();
		assertEquals(Arrays.asList("DroidSans.ttf", "DroidSansFallback.ttf", "MTLmr3m.ttf", "Zed.ttf", "Extra.otf"), names());
		Locale.setDefault(Locale.JAPAN);
		FontRegistry.loadFontList();
		// For Japan, MTLmr3m.ttf moves ahead of DroidSansFallback.ttf; unprioritised fonts such as
		// Zed.ttf stay after the prioritised ones.
		assertEquals(Arrays.asList("DroidSans.ttf", "MTLmr3m.ttf", "DroidSansFallback.ttf", "Zed.ttf", "Extra.otf"), names());
		// getStoragePath returns the same property value, trailing slash included.
		assertEquals(dir.getPath() + "/", DeviceNatives.getStoragePath());
	}

	/**
	 * Reduces the registry's File entries to bare names, so the assertions ignore the temporary
	 * path.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (Object file : FontRegistry.getFontFiles()) {
			names.add(((File) file).getName());
		}
		return names;
	}
}
