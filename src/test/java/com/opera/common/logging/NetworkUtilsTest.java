/*
 * Checks NetworkUtils.toAddressBytes: IPv4 text gives its 4 bytes in order and ::1 gives 16 bytes.
 * A host name gives the bytes InetAddress resolves it to, and null gives null.
 */
package com.opera.common.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
	@Test
	public void addressTextBecomesTheRawBytesTheEngineTakes() throws Exception {
		assertArrayEquals(new byte[] {127, 0, 0, 1}, NetworkUtils.toAddressBytes("127.0.0.1"));
		assertEquals(16, NetworkUtils.toAddressBytes("::1").length);
		assertArrayEquals(InetAddress.getByName("localhost").getAddress(), NetworkUtils.toAddressBytes("localhost"));
		assertNull(NetworkUtils.toAddressBytes(null));
	}
}
