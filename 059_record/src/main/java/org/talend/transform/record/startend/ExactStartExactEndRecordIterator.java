/*
 * Splits a byte stream into records that begin with an exact start tag and end with an exact end
 * tag, both given as UTF-8 strings. Each nextRecord call reuses one StartEndRecord. It skips bytes
 * until the start tag, sets the record's start to the tag's first byte, then copies the tag and
 * every byte after it up to and including the end tag. Only the start tag must begin before the
 * end position; the end tag may lie past it.
 */
package org.talend.transform.record.startend;

import java.io.IOException;

import org.talend.transform.record.AbstractRecordIterator;
import org.talend.transform.record.startend.exact.StartEndRecord;

public class ExactStartExactEndRecordIterator extends AbstractRecordIterator<StartEndRecord> {
	private final byte[] _startTag;
	private final byte[] _endTag;

	public ExactStartExactEndRecordIterator(String startTag, String endTag) {
		try {
			_startTag = startTag.getBytes("UTF-8");
			_endTag = endTag.getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException("Failed to initialize " + startTag + ", " + endTag, e);
		}
		setCurrentRecord(new StartEndRecord());
	}

	@Override
	public boolean nextRecord() throws IOException {
		if (getCurrentPosition() >= getEndPosition())
			return false;

		getCurrentRecord().reset();
		if (!readUntilStartTag())
			return false;
		getCurrentRecord().setStart(getCurrentPosition() - _startTag.length);
		getCurrentRecord().write(_startTag);
		return readUntilEndTag(getCurrentRecord());
	}

	private boolean readUntilStartTag() throws IOException {
		// Example with end position 100 and a three-byte tag: at position 101 with two bytes
		// matched, 101 - 100 = 1 < 2, so the scan goes on because the partial tag began at 99; at
		// position 100 with nothing matched it stops.
		int matchedPosition = 0;
		// keep scanning while the partially matched tag begins before the end position
		while (getCurrentPosition() - getEndPosition() < matchedPosition) {
			int b = read();
			if (b == -1)
				return false;
			// On a mismatch this byte may still count toward a shorter partial match, as
			// matchedAfterMismatch decides, instead of always restarting from zero.
			if (b != _startTag[matchedPosition]) {
				matchedPosition = matchedAfterMismatch(_startTag, matchedPosition, b);
				continue;
			}
			matchedPosition++;
			if (matchedPosition == _startTag.length) {
				return true;
			}
		}
		return false;
	}

	private boolean readUntilEndTag(StartEndRecord record) throws IOException {
		int matchedPosition = 0;
		// Unlike the start scan, this loop ignores the end position, so a record that starts in
		// range is completed from bytes beyond it.
		while (matchedPosition != _endTag.length) {
			int b = read();
			if (b == -1)
				return false;
			record.write(b);
			if (b != _endTag[matchedPosition]) {
				matchedPosition = matchedAfterMismatch(_endTag, matchedPosition, b);
				continue;
			}
			matchedPosition++;
		}
		return true;
	}
}
