/*
 * Fixed-capacity byte buffer that holds either the sliding window scanned for a start tag or, once
 * a tag is found, the tag itself flagged as matched. Its capacity never grows, so writes beyond
 * the size given to the constructor fail with ArrayIndexOutOfBoundsException.
 */
package org.talend.transform.record.startend.regex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class MatchingTag extends OutputStream {
	
	private boolean isMatched = false;
	private byte buf[];
	private int count;
	
	
	public MatchingTag(int size) {
		super();
		
		if (size < 0) {
			throw new IllegalArgumentException("Negative initial size: "
					+ size);
		}
		buf = new byte[size];
	}

	public synchronized int length() {
		return count;
	}

	public String getValueString() {
		return new String(buf, 0, count);
	}
	
	public byte[] getValue() {
		return Arrays.copyOf(buf, count);
	}
	
	public void shift(int p) {
		System.arraycopy(buf, p, buf, 0, count-p);
		count -= p;
	}
	
	public void reset() {
		count = 0;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		buf[ count ] = (byte) b;
		count++;
	}

	public boolean isMatched() {
		return isMatched;
	}

	/**
	 * Replaces the contents with the value's bytes in the platform default charset; null empties
	 * the buffer and clears the flag.
	 */
	public void setMatched(String value) throws IOException {
		reset();
		if (null != value) write(value.getBytes());
		isMatched = null != value;
	} 

	@Override
	public String toString() {
		return (isMatched ? "[M]" :  "[T]") + new String(buf, 0, count);
	}
}
