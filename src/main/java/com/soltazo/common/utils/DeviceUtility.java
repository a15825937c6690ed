/*
 * Groups device lookups and system actions into nested static classes. DeviceInfo reports the IPv4
 * address and the SDK level, and SystemOperate copies text to the clipboard.
 */
package com.soltazo.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device, and system operations.
 */
public class DeviceUtility {

	public static class DeviceInfo {

		/** The device's first IPv4 address that is not a loopback one, null when it has none. */
		public static String getLocalHostIp() {
			try {
				// Interfaces and their addresses are walked in the order the system lists them,
				// and the first match wins. Any exception during the walk is printed and gives
				// null.
				for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					for (InetAddress address : Collections.list(face.getInetAddresses())) {
						if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
							return address.getHostAddress();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public static int getSystemSDKVersion() {
			return Build.VERSION.SDK_INT;
		}
	}

	public static class SystemOperate {

		public static void copy2Clipboard(Context context, String text) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip gets a null label and only the plain text.
			clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}
}
