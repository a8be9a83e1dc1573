/*
 * Builds the record iterators of this package from plain settings, with one static method per
 * splitting style: text or fields signatures, a delimiter, start/end tags, fixed length and
 * variable blocks. The signature-based methods turn a string into a Signature through
 * SignatureFactory before wrapping it in a SignatureRecordIterator. The start/end method resolves
 * escaped tags, reads buffer and regex-match sizes from JVM system properties, and picks text or
 * regex matchers for a CharRecordIterator builder. No state is kept between calls.
 */
package org.talend.transform.record;

import org.talend.transform.record.fixed.FixedRecordIterator;
import org.talend.transform.record.separate.SeparateRecordIterator;
import org.talend.transform.record.signature.SignatureRecordIterator;
import org.talend.transform.record.startend.CharRecordIterator;
import org.talend.transform.record.startend.RegexMatcher;
import org.talend.transform.record.startend.TextMatcher;
import org.talend.transform.record.vb.VariableBlockedIterator;
import org.talend.transform.signature.Signature;
import org.talend.transform.signature.SignatureFactory;
import org.talend.transform.signature.fields.FieldsSignature;

public class RecordIteratorFactory {

    /**
     * Name of the JVM system property read on each start/end creation for the iterator buffer
     * size; when it is absent, 65536 is used.
     */
    public static final String RECORD_ITERATOR_BUFFER_SIZE_PROP = "TDM_RECORD_ITERATOR_BUFFER_SIZE";
    private static final int DEFAULT_RECORD_ITERATOR_BUFFER_SIZE = 65536;

    /**
     * System property for the maximum match size given to each RegexMatcher; when it is absent, 32
     * is used.
     */
    public static final String REGEX_MAX_MATCH_SIZE_PROP = "TDM_REGEX_MAX_MATCH_SIZE";
    private static final int DEFAULT_REGEX_MAX_MATCH_SIZE = 32;
    
    /**
     * Two characters, a backslash and n, as a user would type them, not an actual line feed.
     */
    public static final String NEW_LINE = "\\n";

    // return Talend style IRecordIterator
    public static IRecordIterator createStartWithRecordIterator(final String startWith, final int minRecLen, final int maxRecLen, final int footerLen) {
        // Null or empty text yields null rather than an iterator, so callers must check the
        // result.
        if (null == startWith || startWith.length() <= 0) {
            return null;
        }

        final Signature signature = SignatureFactory.createTextSignature(startWith);

        return new SignatureRecordIterator(signature, minRecLen, maxRecLen, footerLen);
    }

    public static IRecordIterator createFieldsSignatureRecordIterator(final String sigValue, final int minRecLen, final int maxRecLen, final int footerLen) {
        if (null == sigValue || sigValue.length() <= 0) {
            return null;
        }

        final Signature signature = SignatureFactory.createFieldsSignature(sigValue);

        return new SignatureRecordIterator(signature, minRecLen, maxRecLen, footerLen);
    }

    /**
     * Takes an already built signature, so no empty-value check is done here.
     */
    public static IRecordIterator createFieldsSignatureRecordIterator(final FieldsSignature signature, final int minRecLen, final int maxRecLen, final int footerLen) {
        return new SignatureRecordIterator(signature, minRecLen, maxRecLen, footerLen);
    }

    public static IRecordIterator createSeparateRecordIterator(final String delimiter, final int skiplines) {
        return createSeparateRecordIterator(delimiter, skiplines, 0, false);
    }

    /**
     * Create specific RecordIterator for specific delimiter
     * 
     * @param delimiter
     * @param skiplines
     * @param recordMaxLength <0 won't limit.
     * @param stopAtExcessOfRecordMaxlength The segment limit will be ignored and stops at a new separator. Any length of sequence constitutes a whole record
     * @return
     */
    public static IRecordIterator createSeparateRecordIterator(final String delimiter, final int skiplines, final int recordMaxLength, final boolean stopAtExcessOfRecordMaxlength) {
        // The typed text backslash-n is replaced by null before reaching SeparateRecordIterator;
        // any other delimiter, including a real line feed character, goes through unchanged.
        return new SeparateRecordIterator(NEW_LINE.equals(delimiter) ? null : delimiter, skiplines, recordMaxLength, stopAtExcessOfRecordMaxlength);
    }

    /**
     * Turns the typed escapes backslash-n, backslash-r and backslash-t into the matching control
     * characters, so a tag written as END followed by backslash-n matches a real line break; null
     * passes through.
     */
    private static String formatBackSlash(String textI) {
        if (null == textI) {
            return textI;
        }
        return textI//
                .replace("\\n", "\n")//
                .replace("\\r", "\r")//
                .replace("\\t", "\t")//
                ;
    }

    /**
     * Create specific RecordIterator for some start-end
     * 
     * @param startTag to start
     * @param endTag to stop searching. If null then Next's start
     * @param isRegexStart regex for startTag
     * @param isRegexEnd regex for endTag
     * @param maxTagLen not used
     * @return CharRecordIterator
     */
    @SuppressWarnings("rawtypes")
    public static CharRecordIterator createStartEndRecordIterator(
            final String startTag, final String endTag, 
            final boolean isRegexStart, final boolean isRegexEnd, 
            final int maxTagLen) {
        final boolean noStart = null == startTag || startTag.isEmpty();
        final boolean noEnd = null == endTag || endTag.isEmpty();        
        // Both sizes are read before the start tag check, so a non-numeric property value fails
        // with NumberFormatException even when the tag is missing.
        int bufferSize = getPropIntValue(RECORD_ITERATOR_BUFFER_SIZE_PROP, DEFAULT_RECORD_ITERATOR_BUFFER_SIZE);
        int maxMatchSize = getPropIntValue(REGEX_MAX_MATCH_SIZE_PROP, DEFAULT_REGEX_MAX_MATCH_SIZE);
        if (noStart) {
            // A start tag is required in every case, and its absence is signalled with
            // IllegalAccessError, an Error rather than an exception.
            throw new IllegalAccessError("Madotary start tag is missing");
        }
        // create iterator
        final String startTagR = formatBackSlash(startTag);
        // Escapes are resolved before the tags reach either matcher, so in a regex tag backslash-n
        // becomes a literal line feed in the pattern.
        final String endTagR = formatBackSlash(endTag);
        // Without an end tag the builder gets only a start matcher; a regex start tag also uses
        // maxMatchSize, a text tag does not.
        if (noEnd) {
            if (isRegexStart) {// startTag as regex
                return CharRecordIterator.newBuilder()//
                        .setBufferSize(bufferSize)//
                        .setStartMatcher(new RegexMatcher(startTagR, maxMatchSize))//
                        .build();
            } else {
                return CharRecordIterator.newBuilder()//
                        .setBufferSize(bufferSize)//
                        .setStartMatcher(new TextMatcher(startTagR))//
                        .build();
            }
        } else {
            // With an end tag, each of the four text/regex combinations builds its own pair of
            // matchers; for instance, isRegexStart true with isRegexEnd false gives a RegexMatcher
            // start and a TextMatcher end.
            if (!isRegexEnd) {// endTag as text
                if (isRegexStart) {// startTag as regex
                    return CharRecordIterator.newBuilder()//
                            .setBufferSize(bufferSize)//
                            .setStartMatcher(new RegexMatcher(startTagR, maxMatchSize))//
                            .setEndMatcher(new TextMatcher(endTagR))//
                            .build();
                } else {
                    return CharRecordIterator.newBuilder()//
                            .setBufferSize(bufferSize)//
                            .setStartMatcher(new TextMatcher(startTagR))//
                            .setEndMatcher(new TextMatcher(endTagR))//
                            .build();
                }
            } else {
                if (isRegexEnd) {// endTag as regex
                    if (isRegexStart) {// startTag as regex
                        return CharRecordIterator.newBuilder()//
                                .setBufferSize(bufferSize)//
                                .setStartMatcher(new RegexMatcher(startTagR, maxMatchSize))//
                                .setEndMatcher(new RegexMatcher(endTagR, maxMatchSize))//
                                .build();
                    } else {
                        return CharRecordIterator.newBuilder()//
                                .setBufferSize(bufferSize)//
                                .setStartMatcher(new TextMatcher(startTagR))//
                                .setEndMatcher(new RegexMatcher(endTagR, maxMatchSize))//
                                .build();
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unsupported Start[" + startTagR + ", " + isRegexStart + "], End  [" + endTagR + ", " + isRegexEnd + "]");
    }

    public static IRecordIterator createFixedRecordIterator(final int recordLen, final int footerLen) {
        return new FixedRecordIterator(recordLen, footerLen);
    }

    public static IRecordIterator createVariableBlockedSignatureRecordIterator(final int maxBlkSize, final int minRecLen, final int maxRecLen) {
        return new VariableBlockedIterator(maxBlkSize, minRecLen, maxRecLen);
    }

    //
    // Utils
    //
    private static int getPropIntValue(final String propName, final int defaultValue) {
        final String s = System.getProperty(propName);
        return null == s ? defaultValue : Integer.parseInt(s);
    }
}
