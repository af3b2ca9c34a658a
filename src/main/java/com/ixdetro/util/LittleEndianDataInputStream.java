package com.ixdetro.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numbers stored low byte first, as the live wallpaper package files store them.
 */
public class LittleEndianDataInputStream extends FilterInputStream {

	public LittleEndianDataInputStream(InputStream in) {
		super(in);
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	/**
	 * Bytes 02 00 00 00 give 2.
	 */
	public int readInt() throws IOException {
		int b0 = readByte();
		int b1 = readByte();
		int b2 = readByte();
		int b3 = readByte();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}
}
