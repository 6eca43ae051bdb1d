/*
 * Shadows the two natives of NetworkBridge in the same way as the host resolver recorder. Each
 * call adds "<request> <ip>" or "<request> end" to one shared list.
 */
package engine;

import com.opera.device.NetworkBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test side: records each resolved address and the end of each lookup the engine asked for. */
@Implements(NetworkBridge.class)
public class RecordingNetworkBridge {
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implementation
	protected static boolean a(long request, byte[] address) throws UnknownHostException {
		calls.add(request + " " + InetAddress.getByAddress(address).getHostAddress());
		// The address is always reported as accepted.
		return true;
	}

	@Implementation
	protected static void a(long request) {
		calls.add(request + " end");
	}
}
