/*
 * Byte buffer for regex-based records that works directly on ByteArrayOutputStream's internal
 * array, adding a start offset that moves forward as leading bytes are dropped.
 */
package org.talend.transform.record.startend.regex;

import java.io.ByteArrayOutputStream;

import org.talend.transform.record.IBytesRecord;

public class StartEndRecord extends ByteArrayOutputStream implements
		IBytesRecord {

	private long _start = 0;

	public void setStart(long start) {
		this._start = start;
	}

	@Override
	public long getStart() {
		return _start;
	}

	@Override
	public int getLen() {
		return size();
	}

	@Override
	public byte[] getValue() {
		return toByteArray();
	}

	public String getValueString() {
		return super.toString();
	}

	@Override
	public String toString() {
		return "Record@" + _start + "+" + getLen() + "["
				+ super.toString() + "]";
	}

	/**
	 * Decodes the last size bytes, or all of them when fewer are held; with 10 bytes and size 4 it
	 * returns the bytes at indexes 6 to 9.
	 */
	public String tail(int size) {
		int offset = 0;
		int length = count - size;
		if (count >= size) {
			offset = count - size;
			length = size;
		} else {
			offset = 0;
			length = count;
		}
		return new String(buf, offset, length);
	}

	@Override
	public void reset() {
		super.reset();
		_start = 0;
	}

	public void restart(long start) {
		super.reset();
		this._start = start;
	}
	
	// drops the first p bytes and moves the start offset forward accordingly
	public void shift(int p) {
		System.arraycopy(buf, p, buf, 0, count-p);
		count -= p;
		_start += p;
	}

	
	/**
	 * Drops the last p bytes; the start offset is unchanged since the record still begins at the
	 * same byte.
	 */
	public void cutoff(int p) {
		count -= p;
	}
}
