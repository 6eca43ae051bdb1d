/*
 * Replaces the engine's network and timer callbacks with recording shadows. It checks that
 * NetworkBridge.postTask resolves a host and hands the engine each address and then an end marker,
 * all tagged with the caller's id. It also checks that TimerBridge.schedule hands the engine's
 * answer back. Both tests poll the shared call lists, because the work finishes on a pool thread.
 */
package com.opera.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.RecordingNetworkBridge;
import engine.RecordingTimerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingNetworkBridge.class, RecordingTimerBridge.class})
public class NetworkBridgeTest {
	@Test
	public void aPostedLookupHandsEachAddressThenTheEndToTheEngine() throws Exception {
		// true means the lookup was posted; the results arrive later, in the order getAllByName
		// returns the addresses, with "7 end" last.
		assertTrue(NetworkBridge.postTask("localhost", 7));
		List<String> expected = new ArrayList<>();
		for (InetAddress address : InetAddress.getAllByName("localhost")) {
			expected.add("7 " + address.getHostAddress());
		}
		expected.add("7 end");
		assertEquals(expected, await(RecordingNetworkBridge.calls, "7 end"));
	}

	@Test
	public void aScheduledConnectHandsTheEnginesAnswerBack() throws Exception {
		TimerBridge.schedule(5);
		// One call is recorded, pairing id 5 with the value the recording shadow answered.
		assertEquals(Collections.singletonList("5 1005"), await(RecordingTimerBridge.calls, "5 1005"));
	}

	/** Waits (up to 5 s) for the pool task to hand the engine the given last call. */
	private static List<String> await(List<String> calls, String last) throws InterruptedException {
		// 500 tries of 10 ms make 5 seconds; the list is returned even if the last call never
		// came, so the assert shows what was recorded.
		for (int i = 0; i < 500 && !calls.contains(last); i++) {
			Thread.sleep(10);
		}
		return calls;
	}
}
