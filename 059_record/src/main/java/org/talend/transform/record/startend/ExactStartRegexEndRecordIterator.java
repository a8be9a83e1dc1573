/*
 * Splits a byte stream into records that begin with an exact UTF-8 start tag and end where a
 * regular expression stops matching the record's tail. The end pattern is wrapped so it must match
 * at the end of the last _maxTagLength bytes. Reading goes on while that match holds, and the
 * first byte that breaks it is dropped from the record and carried into the next one through the
 * matching field.
 */
package org.talend.transform.record.startend;

import java.io.IOException;
import java.util.regex.Pattern;

import org.talend.transform.record.startend.regex.AbstractRegexRecordIterator;
import org.talend.transform.record.startend.regex.StartEndRecord;

public class ExactStartRegexEndRecordIterator extends AbstractRegexRecordIterator {
	private final byte[] 	_startTag;
	private final Pattern 	_endPattern;
	
	// last byte read past the previous record's end, carried over to the next record
	private int matching = -1;
	
	public ExactStartRegexEndRecordIterator(String startTag, String endTag, int maxTagLength) {
		super(maxTagLength);
		try {
			_startTag =  startTag.getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException("Failed to initialize " + startTag + ", " + endTag, e);
		}
		
		_endPattern = Pattern.compile( ".*(" + endTag + ")$" );
	}
	
	@Override
	public boolean nextRecord() throws IOException {
		if (getCurrentPosition() >= getEndPosition()) return false;
		
		StartEndRecord record = getCurrentRecord();
		record.restart(getCurrentPosition());
		
		// The carried byte was already stepped back by incrementCurrentPosition(-1L), so starting
		// at the current position and writing it first keeps start and content aligned.
		if (-1 != matching) {
			record.write(matching);
		}
		
		if (!recordExactStartTag(_startTag, record)) return false;

		return recordRegexEndTag(_endPattern, record);
	}

	protected boolean recordRegexEndTag(Pattern pattern, StartEndRecord
			record) throws IOException {
		boolean hadMatchedEnd = false;
		while ((matching = read()) != -1) {
			record.write(matching);
			
			String ending = record.tail(_maxTagLength);
			boolean hasMatchedEnd = pattern.matcher(ending).find();
			// The end matched up to the previous byte but not with this one, so this byte belongs
			// after the record.
			if (hadMatchedEnd && !hasMatchedEnd) {
				record.cutoff(1);
				incrementCurrentPosition(-1L);
				return true;
			}
			hadMatchedEnd = hasMatchedEnd;
		}
		// At end of input the record is complete only if its last bytes still match the end
		// pattern.
		return hadMatchedEnd;
	}
}
