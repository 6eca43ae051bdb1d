/*
 * Converts a host string into raw IP address bytes and picks a routable local address of the
 * device.
 */
package com.opera.common.logging;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class NetworkUtils {

	public static byte[] toAddressBytes(String address_string) {
		if (address_string == null) {
			LogCategory.DEFAULT.log(LogLevel.ERROR, "SocketAddress.fromString: address_string is null!");
			return null;
		}

		byte[] ip = null;
		try {
			InetAddress inet_adr = InetAddress.getByName(address_string);
			ip = inet_adr.getAddress();
		} catch (UnknownHostException e) {
		}
		return ip;
	}

	public static String getLocalIpAddress() {
		String localhost = new String("127.0.0.1");
		try {

			for (Enumeration<NetworkInterface> en_if = NetworkInterface.getNetworkInterfaces(); en_if.hasMoreElements();) {
				NetworkInterface intf = en_if.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress())
						return inetAddress.getHostAddress();
				}
			}

		} catch (SocketException ex) {
		}

		return localhost;
	}
}
