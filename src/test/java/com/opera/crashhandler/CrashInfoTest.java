/*
 * Checks CrashInfo's static tab list and report text through its setters and getters. Open tabs
 * are kept by id and have their queries cut after the "?". The extra-info text has fixed fields
 * first, and optional library fields are added only once they are set. All of this lives in static
 * fields, so values set in one test stay visible to later ones.
 */
package com.opera.crashhandler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashInfoTest {
	@Test
	public void openTabsKeepTheirPlaceAndLoseTheirQueries() {
		CrashInfo.addOpenTab(1, "http://a.example/x?q=1");
		CrashInfo.addOpenTab(2, "http://b.example/");
		CrashInfo.addOpenTab(3, "http://c.example/");
		// Adding id 1 again replaces its URL but keeps its first place; the null URL for id 4 adds
		// no line; removing id 3 leaves only d and b.
		CrashInfo.addOpenTab(1, "http://d.example/?z");
		CrashInfo.addOpenTab(4, null);
		CrashInfo.removeOpenTab(3);

		// Each kept URL is cut just after the "?", so "?z" becomes "?", and every line ends with a
		// newline.
		assertEquals("http://d.example/?\nhttp://b.example/\n", CrashInfo.getOpenTabsText());
		assertEquals("http://d.example/?", CrashInfo.getLatestUrlWithoutQuery());
		// Text set from outside replaces the list built from tabs.
		CrashInfo.setOpenTabsText("sent by the app\n");
		assertEquals("sent by the app\n", CrashInfo.getOpenTabsText());
	}

	@Test
	public void extraInfoHasOneLinePerFieldAndTheOptionalOnesOnceSet() {
		CrashInfo info = new CrashInfo(RuntimeEnvironment.getApplication());
		CrashInfo.setPreviousVersionCode(7);
		CrashInfo.setLatestUrl("http://l.example/?a=1");
		CrashInfo.setActiveUrl("http://a.example/p?b=2");
		CrashInfo.setStatus("Running");
		// Device, model, SDK and locale values come from the Robolectric environment; LATEST_URL
		// and ACTIVE_URL lose their queries the same way tabs do.
		String fields = "VERSION_NAME=\"1.6\"\nPACKAGE_NAME=\"com.drarino.mobile\"\nVERSION_CODE=\"1\"\n"
				+ "PREVIOUS_VERSION_CODE=\"7\"\nDEVICE=\"robolectric\"\nMODEL=\"robolectric\"\n"
				+ "MANUFACTURER=\"robolectric\"\nBRAND=\"robolectric\"\nTRUE_CPU_ABI=\"armeabi-v7a\"\n"
				+ "SDK=\"35\"\nANDROID_VERSION=\"15\"\nMOD_VERSION=\"none\"\nNETWORK_TYPE=\"0\"\n"
				+ "LATEST_URL=\"http://l.example/?\"\nACTIVE_URL=\"http://a.example/p?\"\n"
				+ "LOCALES=\"en-US\"\nSTATUS=\"Running\"\n";
		assertEquals(fields, info.buildExtraInfo());

		CrashInfo.setOperaLibMd5("0123");
		// The null bream checksum adds no LIBBREAM_MD5 line, free bytes are written without
		// quotes, and the listing starts on its own line after LIB_DIR_LS=.
		CrashInfo.setBreamLibMd5(null);
		CrashInfo.setLibDirFreeBytes(4096);
		CrashInfo.setLibDirListing("total 0\nlibopera.so");
		assertEquals(fields + "LIBOPERA_MD5=\"0123\"\nLIB_DIR_FREE_BYTES=4096\nLIB_DIR_LS=\ntotal 0\nlibopera.so\n",
				info.buildExtraInfo());
	}
}
