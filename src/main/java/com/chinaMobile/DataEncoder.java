/*
 * Turns text into an upload body: its UTF-8 bytes are gzipped into memory through one shared,
 * eagerly created instance.
 */
package com.chinaMobile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Encodes the body of an upload: the UTF-8 text, gzipped.
 */
class DataEncoder {
	private static final DataEncoder instance = new DataEncoder();

	static DataEncoder getInstance() {
		return instance;
	}

	byte[] encode(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(text.getBytes("UTF-8"));
		// close writes the gzip trailer, so the bytes are read only after it.
		gzip.close();
		return bytes.toByteArray();
	}
}
