/*
 * Splits a byte stream into records that begin with a start-pattern match and end where an
 * end-pattern match on the record's tail stops holding. The end search is greedy. It reads until a
 * byte breaks the end match, cuts that byte off, moves the position back one and keeps the byte in
 * matching, so the next record's start scan sees it first.
 */
package org.talend.transform.record.startend;

import java.io.IOException;
import java.util.regex.Pattern;

import org.talend.transform.record.startend.regex.AbstractRegexRecordIterator;
import org.talend.transform.record.startend.regex.StartEndRecord;

public class RegexStartRegexEndRecordIterator extends AbstractRegexRecordIterator {
	private final Pattern _startPattern;
	private final Pattern _endPattern;
	
	// last byte read past the previous record's end, carried over to the next record
	private int matching = -1;
	
	public RegexStartRegexEndRecordIterator(String startTag, String endTag, int maxTagLength) {
		super(maxTagLength);
		_startPattern = Pattern.compile( startTag );
		_endPattern = Pattern.compile( ".*(" + endTag + ")$" );
	}

	@Override
	public boolean nextRecord() throws IOException {
		if (getCurrentPosition() >= getEndPosition()) return false;
		
		StartEndRecord record = getCurrentRecord();
		record.restart(getCurrentPosition());
		if (-1 != matching) {
			record.write(matching);
		}
		
		String startTag = recordRegexStartTag(_startPattern, record);
		// No record if input ran out or the tag starts at or past the end position.
		if (null == startTag || record.getStart() >= getEndPosition() ) return false;

		return recordRegexEndTag(_endPattern, record);
	}

	protected boolean recordRegexEndTag(Pattern pattern, StartEndRecord
			record) throws IOException {
		boolean hadMatchedEnd = false;
		while ((matching = read()) != -1) {
			record.write(matching);
			
			String ending = record.tail(_maxTagLength);
			boolean hasMatchedEnd = pattern.matcher(ending).find();
			if (hadMatchedEnd && !hasMatchedEnd) {
				record.cutoff(1);
				incrementCurrentPosition(-1L);
				return true;
			}
			hadMatchedEnd = hasMatchedEnd;
		}
		return hadMatchedEnd;
	}
}
