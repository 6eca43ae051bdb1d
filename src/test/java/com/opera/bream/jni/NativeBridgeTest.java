/*
 * Checks two values that follow the default locale, each against its own list, and the cache size
 * derived from the host's memory.
 */
package com.opera.bream.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opera.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
	@Test
	public void theUserAgentAndTheLanguageCodeFollowTheLocaleEachOverItsOwnList() {
		Locale.setDefault(new Locale("af", "ZA"));
		String userAgent = NativeBridge.getUserAgent();
		// af-ZA is not on the user agent's list, so it falls back to en, while the language code
		// keeps af.
		assertTrue(userAgent, userAgent.contains(" en;"));
		assertEquals("af", DeviceInfo.getLanguageCode());

		Locale.setDefault(new Locale("pt", "BR"));
		userAgent = NativeBridge.getUserAgent();
		assertTrue(userAgent, userAgent.contains(" pt-br;"));
		assertEquals("pt-br", DeviceInfo.getLanguageCode());
		// Only the Brazilian variant keeps its region; pt-PT reduces to plain pt.
		Locale.setDefault(new Locale("pt", "PT"));
		assertEquals("pt", DeviceInfo.getLanguageCode());
		Locale.setDefault(new Locale("no", "NO"));
		// The no locale is reported as nb, and an unknown xx falls back to en.
		assertEquals("nb", DeviceInfo.getLanguageCode());
		Locale.setDefault(new Locale("xx", "YY"));
		assertEquals("en", DeviceInfo.getLanguageCode());
	}

	@Test
	public void theCacheIsOneThirtyFifthOfTheHostsMemory() throws Exception {
		String total = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
		// The first line of /proc/meminfo is MemTotal in kB, for example 8000000: 8000000/1024 =
		// 7812, *1024 = 7999488, *1024 = 8191475712, /35 = 234042163 bytes.
		assertEquals(Long.parseLong(total) / 1024 * 1024 * 1024 / 35, NativeBridge.getMaxCacheSize());
	}
}
