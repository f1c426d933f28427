package com.gx.dc.mr;

import java.nio.charset.Charset;

/**
 * Code of a Chinese character in GB2312, used by the WordSearch partitioners.
 */
public class CnToSpell {
	/**
	 * A one-byte character gives its byte; a two-byte one gives (high * 256 + low) - 65536, the
	 * bytes read unsigned, so Chinese characters give negative codes.
	 */
	public static int getCnAscii(char cn) {
		byte[] bytes = String.valueOf(cn).getBytes(Charset.forName("GB2312"));
		if (bytes.length == 1) {
			return bytes[0];
		}
		// Subtracting 65536 keeps Chinese codes negative: 北 is B1 B1, so 177 * 256 + 177 - 65536 =
		// -20047.
		return (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff) - 65536;
	}
}
