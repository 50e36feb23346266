/*
 * Turns stored database strings into plain text, first decompressing them with one shared GZipper
 * and then decoding "%XX" hex escapes; the zip, unzip and compression-check helpers use that same
 * GZipper instance.
 */
package it.milevo.app.tradingsystem.util;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.zip.GZipper;

public abstract class Tools {

	static GZipper zipper = new GZipper();

	public static String parseAndReplaceDbString(String value) {
		try {
			// If decompression throws, the warning is logged and decoding goes on with the value
			// as received.
			value = unzipIfNecessary(value);
		} catch (IWException iwe) {
			LoggingService.getDefaultLogger().logWarning(Tools.class, iwe);
		}
		int pos = 0;
		// Replaces each "%XX" hex escape with the character it encodes
		while ((pos = value.indexOf("%", pos)) >= 0
				&& pos <= value.length() - 3) {
			String replacechar;
			// The loop guard ensures two characters follow the '%', so a trailing "%" or "%4" is
			// left as is.
			String hex = value.substring(pos + 1, pos + 3);
			if (hex.equals("%%"))
				replacechar = "%";
			else {
				try {
					// For example, "%41" gives 0x41 = 65, which is 'A'; masking with 0xFF maps
					// bytes above 0x7F to 128..255 instead of negative values.
					char c = (char) (Integer.decode("0x" + hex).byteValue() & 0xFF);
					replacechar = "" + c;
				} catch (Exception e) {
					LoggingService.getDefaultLogger().logWarning(Tools.class,
							"Invalid replace: [%" + hex + "]");
					// A pair that is not hex, such as "%zz", is kept unchanged, and pos then skips
					// all three characters.
					replacechar = "%" + hex;
				}
			}
			value = value.substring(0, pos) + replacechar
					+ value.substring(pos + 3);

			// Moving past the inserted text keeps a decoded '%' from starting a new escape.
			pos += replacechar.length() == 0 ? 1 : replacechar.length();
		}
		return value;

	}

	public static String unzipIfNecessary(String value) throws IWException {

		// The value is decompressed only when the zipper reports it as compressed; otherwise it is
		// returned unchanged.
		if (zipper.isCompressed(value))
			value = zipper.uncompress(value);

		return value;
	}

	public static String unzip(String value) throws IWException {

		return zipper.uncompress(value);
	}
	
	public static String zip(String value) throws IWException {

		return zipper.compress(value);
	}

	public static boolean isCompressed(String value) throws IWException {

		return zipper.isCompressed(value);
	}
}
