/*
 * STAND-IN for the au one Market library's Base64: hands on to android.util.Base64.
 */
package com.kddi.market.alml.util;

public final class Base64 {
	public static byte[] decode(String text, int flags) {
		return android.util.Base64.decode(text, flags);
	}
}
