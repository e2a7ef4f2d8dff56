/*
 * Reports connectivity through the ConnectivityManager's active network, and finds a local IPv4
 * address by walking the network interfaces.
 */
package com.zenvedex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtil {

	public static boolean checkNet(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Having no active network counts as offline.
		return info != null && info.isConnected();
	}

	// 网络类型名称，如 WIFI、MOBILE；无网络时为 ""
	public static String GetNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? "" : info.getTypeName();
	}

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses are
			// passed over.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Also reached when no interface has such an address or when enumeration throws.
		return "127.0.0.1";
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives null, which both callers treat as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
