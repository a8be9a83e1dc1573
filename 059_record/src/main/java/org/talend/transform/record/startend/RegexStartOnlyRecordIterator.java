/*
 * Splits a byte stream into records that each begin with a start-pattern match and run up to the
 * next match or the end of input, with no end tag. initialize finds the first tag. Each nextRecord
 * writes the pending tag, reads on until the next tag, cuts that tag off the record and keeps it
 * in _matchingTag for the following call. Scanning stops once the pending tag would start at or
 * past the end position.
 */
package org.talend.transform.record.startend;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.record.startend.regex.AbstractRegexRecordIterator;
import org.talend.transform.record.startend.regex.MatchingTag;
import org.talend.transform.record.startend.regex.StartEndRecord;

public class RegexStartOnlyRecordIterator extends AbstractRegexRecordIterator {
	private final static Logger LOG = LoggerFactory.getLogger(RegexStartOnlyRecordIterator.class);
	
	private final Pattern _startPattern;
	
	private MatchingTag _matchingTag;
	
	public RegexStartOnlyRecordIterator(String startTag, int maxTagLength) {
		super(maxTagLength);
		_startPattern = Pattern.compile(startTag);
		_matchingTag = new MatchingTag(_maxTagLength);
	}

	@Override
	public void initialize(InputStream input, long start, long len)
			throws IOException {
		super.initialize(input, start, len);
		
		StartEndRecord record = getCurrentRecord();
		record.restart(getCurrentPosition());
		
		String startTag = recordRegexStartTag(_startPattern, record);
		_matchingTag.setMatched( record.getStart() >= getEndPosition() ? null : startTag);
	}
	
	@Override
	public boolean nextRecord() throws IOException {
		if (!_matchingTag.isMatched() ) return false;
	
		StartEndRecord record = getCurrentRecord();
		// The pending tag has already been read, so the record starts at the position minus its
		// byte length.
		record.restart(getCurrentPosition() - _matchingTag.length());
		record.write(_matchingTag.getValue());
		_matchingTag.reset();
		
		// The return value is ignored: at end of input the record ends there and _matchingTag is
		// left unmatched, so the next call returns false.
		recordRegexStartTag(_startPattern, record, _matchingTag);
		
		LOG.info(record + "_@_" + this);
		return true;
	}

}
