// Stand-in for com.neva.Coroutine (Neva Coroutine for Java, a Windows native library not served by
// any registry): the helpers that lay out Windows memory structures in byte arrays.
package com.neva;

public class Coroutine {

	/** Writes a 16-bit value, low byte first (Windows byte order). */
	public static void setWORDAtOffset(byte[] arr, int value, int offset) {
		arr[offset] = (byte) value;
		arr[offset + 1] = (byte) (value >> 8);
	}

	public static void setBYTEAtOffset(byte[] arr, int value, int offset) {
		arr[offset] = (byte) value;
	}

	/** The bytes of the string followed by a terminating zero (a C string). */
	public static byte[] StringToByteArray(String s) {
		byte[] b = s.getBytes();
		byte[] arr = new byte[b.length + 1];
		System.arraycopy(b, 0, arr, 0, b.length);
		return arr;
	}
}
