package org.talend.transform.record.startend.regex;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talend.transform.record.AbstractRecordIterator;

public abstract class AbstractRegexRecordIterator extends
		AbstractRecordIterator<StartEndRecord> {
	protected final int _maxTagLength;

	public AbstractRegexRecordIterator(int maxTagLength) {
		_maxTagLength = maxTagLength;
		setCurrentRecord(new StartEndRecord());
	}
	
	/**
	 * Keeps a sliding window of at most _maxTagLength bytes in matchingTag and copies every byte
	 * into the record too. A tag longer than the window is never found. On a match, the tag is
	 * removed from the record's end and left in matchingTag. It is only kept as matched if the
	 * tag starts before the end position.
	 */
	protected boolean recordRegexStartTag(Pattern pattern, StartEndRecord record, MatchingTag matchingTag) throws IOException {
		int b;
		while( -1 != (b = read()) ) {
			if ( matchingTag.length() >= _maxTagLength ) {
				matchingTag.shift(1);
			}
			matchingTag.write(b);
			record.write(b);
			
			Matcher m = pattern.matcher(matchingTag.getValueString());
			if (m.find()) {
				matchingTag.setMatched( getCurrentPosition() - m.group().length() >= getEndPosition() ? null : m.group());
				record.cutoff( m.group().length());
				return true;
			}
		}
		
		matchingTag.setMatched(null);
		return false;
	}

	/**
	 * First grows the record up to _maxTagLength bytes, then slides it one byte at a time. On a
	 * match, the bytes before the tag are dropped so that the record holds only the tag. For
	 * example, "xx<a>" matching "<a>" shifts by 2 and advances the start by 2.
	 */
	protected String recordRegexStartTag(Pattern pattern, StartEndRecord record) throws IOException {
		while( record.getLen() < _maxTagLength ) {
			int b = read();
			if (b == -1) 
				return null;
			else {
				record.write(b);
			}
			
			Matcher m = pattern.matcher(record.getValueString());
			if (m.find()) {
				String startTag = m.group();
				record.shift(record.getLen() - startTag.length());
				return startTag;
			}
		}
		
		// window is full: slide it one byte at a time
		while( record.getStart() < getEndPosition() ) {
			int b = read();
			if (b == -1) 
				return null;
			else {
				record.shift(1);
				record.write(b);
			}
			
			Matcher m = pattern.matcher(record.getValueString());
			if (m.find()) {
				String startTag = m.group();
				record.shift(record.getLen() - startTag.length());
				return startTag;
			}
		}
		return null;
	}

	/**
	 * Keeps the bytes matched so far and drops the first byte on a mismatch. The search gives up
	 * once the start reaches the end position.
	 */
	protected boolean recordExactStartTag(byte[] tag,StartEndRecord record) throws IOException {
		while ( record.getLen() < tag.length && record.getStart() < getEndPosition()) {
			int b = read();
			if (b == -1) return false;
			
			record.write(b);
			int len = record.getLen();
			if (b != tag[ len-1 ]) {
				record.shift(len - matchedAfterMismatch(tag, len - 1, b));
			}
		}
			
		return record.getLen() == tag.length;
	}

	protected boolean recordExactEndTag(byte[] tag, StartEndRecord
			record) throws IOException {
		int matchedPosition = 0;
		while (matchedPosition != tag.length) {
			int b = read();
			if (b == -1) return false;
			
			record.write(b);
			if (b != tag[matchedPosition]) {
				matchedPosition = matchedAfterMismatch(tag, matchedPosition, b);
				continue;
			}
			matchedPosition++;
		}
		return true;
	}		
}
