/*
 * Holds one record's bytes in a growable buffer together with the offset where the record starts,
 * so one object can be cleared with reset and refilled by write or setValue.
 */
package org.talend.transform.record.startend;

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
		_start = start;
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
		// Each call builds a new array from the buffer, so changes to the result do not reach the
		// record.
		return _value.toByteArray();
	}

	@Override
	public String toString() {
		return "Record@" + _start + "+" + getLen();
	}

	/**
	 * Appends the given stream's bytes after any already held, so call reset first to replace the
	 * content.
	 */
	public void setValue(ByteArrayOutputStream out) throws IOException {
		out.writeTo(_value);
	}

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
