/*
 * Holds one exact-tag record as a growable byte buffer plus the stream offset where it starts; the
 * iterator reuses a single instance and refills it for every record.
 */
package org.talend.transform.record.startend.exact;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.talend.transform.record.IBytesRecord;

public class StartEndRecord implements IBytesRecord {
	private ByteArrayOutputStream _value;
	
	private long _start = 0;

	public StartEndRecord() {
		_value = new ByteArrayOutputStream();
	}

	public void setStart(long start) {
		this._start = start;
	}
	
	@Override
	public long getStart() {
		return _start;
	}

	@Override
	public int getLen() {
		return _value.size();
	}

	@Override
	public byte[] getValue() {
		return _value.toByteArray();
	}

	
	@Override
	public String toString() {
		return "Record@" + _start + "+" + getLen();
	}

	public void setValue(ByteArrayOutputStream out) throws IOException {
		out.writeTo(_value);
	}

	/**
	 * Clears only the bytes; the start offset stays until setStart replaces it.
	 */
	public void reset() {
		_value.reset();
	}

	public void write(byte[] b) throws IOException {
		_value.write(b);
	}

	public void write(int b) {
		_value.write(b);
	}
}
