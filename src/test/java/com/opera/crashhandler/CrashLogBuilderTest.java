/*
 * Feeds CrashLogBuilder a device log with two tombstones separated by unrelated lines, then checks
 * the report. It expects a header with ABI and codename, Registers, Stack dump and Used libraries
 * sections for each tombstone, and a callstack from the last one. It also checks CrashInfo's
 * load-address lookup in maps text and its ABI and codename rules. AndroidVersion's static fields
 * are set directly, so each test sets the ones it reads.
 */
package com.opera.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opera.common.AndroidVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLogBuilderTest {
	/**
	 * One executable mapping of libopera.so at file offset zero, so its load address is
	 * 0x40000000.
	 */
	private static final String MAPS = "40000000-40100000 r-xp 00000000 1f:01 12 /data/lib/libopera.so\n";

	/**
	 * Builds a minimal tombstone as logcat prints it under the DEBUG tag: the star banner that
	 * opens it, the signal line, a register line whose name/value pairs become "name=value", and
	 * one frame.
	 */
	private static String tombstone(String sp, String frame) {
		String debug = "I/DEBUG   (   99): ";
		return debug + "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n"
				+ debug + "signal 11 (SIGSEGV), fault addr 00000000\n"
				+ debug + " r0 00000001  r1 bef01234\n"
				+ debug + " ip 00000000  sp " + sp + "\n"
				+ debug + "         #00  pc " + frame + "\n"
				+ debug + "stack:\n";
	}

	@Test
	public void eachTombstoneGetsItsSectionsWithPcsMovedByTheLoadAddress() {
		CrashInfo info = new CrashInfo(RuntimeEnvironment.getApplication());
		AndroidVersion.cpuAbi = "armeabi-v6l";
		AndroidVersion.sdkVersion = 8;
		CrashInfo.setProcMaps(MAPS);
		StringBuilder data = new StringBuilder(tombstone("bef00100", "00012345  /data/lib/libopera.so"));
		// 150 unrelated lines separate the tombstones, and the second must still be found after
		// them.
		for (int i = 0; i < 150; i++) {
			data.append("D/dalvikvm(  200): GC freed\n");
		}
		data.append(tombstone("bef00200", "00000678  /system/lib/libc.so"));
		StringBuilder report = new StringBuilder();

		new CrashLogBuilder(info).appendReport(true, data.toString(), report);

		// The libopera pc 00012345 plus load address 0x40000000 gives 40012345; the libc pc stays
		// 00000678 because MAPS has no libc entry. Register pairs keep their spacing, so "sp
		// bef00100" becomes "sp=bef00100", and the whole maps text is repeated under each
		// tombstone.
		String sections = "\n\nRegisters:\nr0=00000001  r1=bef01234\nip=00000000  sp=bef00100\n\n"
				+ "Stack dump:\nbef00100 40012345 /data/lib/libopera.so\n\n"
				+ "Used libraries:\n" + MAPS + "\n"
				+ "Registers:\nr0=00000001  r1=bef01234\nip=00000000  sp=bef00200\n\n"
				+ "Stack dump:\nbef00200 00000678 /system/lib/libc.so\n\n"
				+ "Used libraries:\n" + MAPS + "\n"
				+ "Open tabs:\n";
		// "armeabi-v6l" is reported as "armeabi" and SDK 8 as Froyo.
		assertTrue(report.toString(), report.toString().startsWith("OPERA-CRASHLOG V1 Unknown 1.6 1 Android armeabi/Froyo\n"
				+ "signal 11 (SIGSEGV), fault addr 00000000"));
		assertTrue(report.toString(), report.toString().contains(sections));
		// The callstack lists only the frame of the last tombstone.
		assertTrue(report.toString(), report.toString().endsWith("\n-----------CALLSTACK----------\n"
				+ "#00 00000678 /system/lib/libc.so\n\n"));
	}

	@Test
	public void loadAddressIsTheStartOfTheLibrarysMappingAtOffsetZero() {
		// The garbage line is skipped, and so is the rw-p mapping listed first, because its offset
		// is 00100000 rather than zero.
		CrashInfo.setProcMaps("garbage /lib/libx.so\n"
				+ "40100000-40200000 rw-p 00100000 1f:01 12 /lib/libx.so\n"
				+ "40000000-40100000 r-xp 00000000 1f:01 12 /lib/libx.so\n");

		assertEquals(0x40000000L, CrashInfo.findLoadAddress("libx.so"));
		// -1 means no mapping names the library.
		assertEquals(-1L, CrashInfo.findLoadAddress("liby.so"));
	}

	@Test
	public void abiAndCodenameRules() {
		// "armeabi-v6l" collapses to "armeabi", while "armeabi-v7a" and "x86" pass through
		// unchanged.
		AndroidVersion.cpuAbi = "armeabi-v6l";
		assertEquals("armeabi", CrashInfo.getCpuAbi());
		AndroidVersion.cpuAbi = "armeabi-v7a";
		assertEquals("armeabi-v7a", CrashInfo.getCpuAbi());
		AndroidVersion.cpuAbi = "x86";
		assertEquals("x86", CrashInfo.getCpuAbi());

		// A level with no codename, such as 15 here, gives "Unknown-" followed by the number.
		int[] levels = {3, 4, 7, 8, 10, 11, 14, 15};
		String[] names = {"Cupcake", "Donut", "Éclair", "Froyo", "Gingerbread", "Honeycomb", "Ice-cream", "Unknown-15"};
		for (int i = 0; i < levels.length; i++) {
			AndroidVersion.sdkVersion = levels[i];
			assertEquals(names[i], CrashInfo.getAndroidCodename());
		}
	}
}
