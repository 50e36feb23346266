/*
 * Writes a 40000-element Integer array and then a string with IWObjectOutputStream, reads both
 * back with IWObjectInputStream, and checks that the array comes back whole.
 */
package it.milevo.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class IWObjectStreamsTest {

	@Test
	public void anArrayOfMoreThan32767ElementsIsReadBackWhole() throws Exception {
		// 40000 is more than 32767, the largest signed 16-bit value.
		Integer[] values = new Integer[40000];
		for (int i = 0; i < values.length; i++)
			values[i] = Integer.valueOf(i);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		IWObjectOutputStream out = new IWObjectOutputStream(bytes);
		out.writeObjectArray(values);
		// Reading this string correctly after the array shows the array used exactly its own
		// bytes.
		out.writeStringObject("next");
		out.flush();
		IWObjectInputStream in = new IWObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertArrayEquals(values, in.readObjectArray());
		assertEquals("next", in.readStringObject());
	}
}
