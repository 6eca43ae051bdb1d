/*
 * Checks two lookups that report to the engine from off the test thread through recording shadows.
 * HostResolver hands over each address of a resolved host and then an end marker. ResourceNatives
 * answers a request with a code. The test polls the recorded calls until the expected last one
 * appears.
 */
package com.opera.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.RecordingHostResolver;
import engine.RecordingResourceNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingHostResolver.class, RecordingResourceNatives.class})
public class HostResolverTest {
	@Test
	public void aResolvedHostHandsEachAddressThenTheEndToTheEngine() throws Exception {
		// A null host is refused at once with false.
		assertFalse(HostResolver.resolveHost(null, 3));
		assertTrue(HostResolver.resolveHost("localhost", 4));
		List<String> expected = new ArrayList<>();
		// The JVM's own lookup of "localhost" builds the expected list, each address prefixed with
		// request id 4, so it matches whatever addresses the machine has.
		for (InetAddress address : InetAddress.getAllByName("localhost")) {
			expected.add("4 " + address.getHostAddress());
		}
		expected.add("4 end");
		assertEquals(expected, await(RecordingHostResolver.calls, "4 end"));
	}

	@Test
	public void aRequestedResourceHandsTheEnginesConnectAnswerBack() throws Exception {
		ResourceNatives.requestResource(9);
		assertEquals(Collections.singletonList("9 1009"), await(RecordingResourceNatives.calls, "9 1009"));
	}

	/** Waits (up to 5 s) for the pool task to hand the engine the given last call. */
	private static List<String> await(List<String> calls, String last) throws InterruptedException {
		// 500 rounds of 10 ms make the 5 s limit; on timeout the list comes back as it is and the
		// assertion shows what did arrive.
		for (int i = 0; i < 500 && !calls.contains(last); i++) {
			Thread.sleep(10);
		}
		return calls;
	}
}
