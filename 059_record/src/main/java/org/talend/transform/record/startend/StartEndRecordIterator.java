/*
 * Splits a byte stream into records that span from a UTF-8 start tag through the next end tag,
 * with both tags included. nextRecord first scans for the start tag without storing bytes, then
 * copies every byte into one reused StartEndRecord until the end tag completes. On a mismatch, the
 * partial match count comes from matchedAfterMismatch.
 */
package org.talend.transform.record.startend;

import java.io.IOException;

import org.talend.transform.record.AbstractRecordIterator;

public class StartEndRecordIterator extends AbstractRecordIterator<StartEndRecord> {
	private final byte[] _startTag;
	private final byte[] _endTag;

	public StartEndRecordIterator(String startTag, String endTag) {
		try {
			_startTag = startTag.getBytes("UTF-8");
			_endTag = endTag.getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException("Failed to initialize " + startTag + ", " + endTag, e);
		}
		// A single record object is reused for every call to nextRecord.
		setCurrentRecord(new StartEndRecord());
	}

	@Override
	public boolean nextRecord() throws IOException {
		if (getCurrentPosition() >= getEndPosition())
			return false;
		// Clears the bytes of the previous record, since the same object is refilled.
		getCurrentRecord().reset();
		if (!readUntilStartTag())
			return false;
		// The position just after the tag minus the tag length gives the offset of the tag's first
		// byte; for example, 13 minus 3 gives 10.
		getCurrentRecord().setStart(getCurrentPosition() - _startTag.length);
		getCurrentRecord().write(_startTag);
		return readUntilEndTag(getCurrentRecord());
	}

	private boolean readUntilStartTag() throws IOException {
		int matchedPosition = 0;
		// a start tag that begins before the end position may be read past it
		while (getCurrentPosition() - getEndPosition() < matchedPosition) {
			final int b = read();
			if (b == -1)
				return false;
			if (b == _startTag[matchedPosition]) {
				matchedPosition++;
				if (matchedPosition == _startTag.length)
					return true;
			} else
				matchedPosition = matchedAfterMismatch(_startTag, matchedPosition, b);
		}
		return false;
	}

	private boolean readUntilEndTag(StartEndRecord record) throws IOException {
		int matchedPosition = 0;
		// The end position does not bound this loop, so a record may extend beyond it.
		while (matchedPosition != _endTag.length) {
			final int b = read();
			if (b == -1)
				return false;
			record.write(b);
			if (b == _endTag[matchedPosition])
				matchedPosition++;
			else
				matchedPosition = matchedAfterMismatch(_endTag, matchedPosition, b);
		}
		return true;
	}
}
