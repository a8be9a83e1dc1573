/*
 * Splits a byte stream into records that begin with text matching a regular expression and end
 * with an exact UTF-8 end tag. nextRecord slides a window of up to _maxTagLength bytes until the
 * start pattern matches, leaving the record holding just the tag with its start offset on it, then
 * copies bytes through the end tag.
 */
package org.talend.transform.record.startend;

import java.io.IOException;
import java.util.regex.Pattern;

import org.talend.transform.record.startend.regex.AbstractRegexRecordIterator;
import org.talend.transform.record.startend.regex.StartEndRecord;

public class RegexStartExactEndRecordIterator extends AbstractRegexRecordIterator {
	private final Pattern _startPattern;
	private final byte[] _endTag;
	
	public RegexStartExactEndRecordIterator(String startTag, String endTag, int maxTagLength) {
		super(maxTagLength);
		_startPattern = Pattern.compile(startTag);
		
		try {
			_endTag = endTag.getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException("Failed to initialize " + startTag + ", " + endTag, e);
		}
	}
	
	@Override
	public boolean nextRecord() throws IOException {
		if (getCurrentPosition() >= getEndPosition()) return false;
		
		StartEndRecord record = getCurrentRecord();
		record.restart(getCurrentPosition());
		
		// StartTag
		String startTag = recordRegexStartTag(_startPattern, record);
  		// A tag that starts at or past the end position yields no record here.
  		if (null == startTag || record.getStart() >= getEndPosition() ) return false;
  				
		return recordExactEndTag(_endTag, record);
	}
}
