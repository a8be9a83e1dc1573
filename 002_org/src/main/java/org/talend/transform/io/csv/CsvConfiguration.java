package org.talend.transform.io.csv;

import org.talend.transform.avro.MiscUtils;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.RepConfigUtils;
import org.talend.transform.io.config.QuoteMode;

/**
 * The settings of the CSV representation, with their defaults where the settings record leaves them
 * unset: "," as delimiter, '"' as quote, quoting when needed, the header line skipped when reading
 * and written when writing, empty lines ignored, UTF-8.
 */
public class CsvConfiguration implements RepConfiguration {

    private final CsvRepConfig _repConfig;

    private boolean _ignoreSkipLines;

    public CsvConfiguration(CsvRepConfig repConfig) {
        _repConfig = repConfig == null ? new CsvRepConfig() : repConfig;
    }

    @Override
    public String getName() {
        return _repConfig.getName();
    }

    /** Reading skips the first line (the header), unless told to read the skipped lines. */
    public boolean isSkipHeaderReading() {
        return !Boolean.FALSE.equals(_repConfig.getSkipHeaderReading()) && !_ignoreSkipLines;
    }

    @Override
    public void setIgnoreSkipLines(boolean ignoreSkipLines) {
        _ignoreSkipLines = ignoreSkipLines;
    }

    public boolean isSkipHeaderWriting() {
        return Boolean.TRUE.equals(_repConfig.getSkipHeaderWriting());
    }

    /** The header line to write in place of the names of the columns, or null. */
    public String getDefaultHeader() {
        return _repConfig.getDefaultHeader();
    }

    /** The character that starts a comment line, or null. */
    public String getCommentStartCharacter() {
        return MiscUtils.isBlank(_repConfig.getCommentStartCharacter()) ? null : _repConfig.getCommentStartCharacter();
    }

    /** The character that makes the next one literal, or null. */
    public String getEscapeCharacter() {
        return _repConfig.getEscapeCharacter() == null || _repConfig.getEscapeCharacter().isEmpty() ? null
                : _repConfig.getEscapeCharacter();
    }

    public boolean isIgnoreSurroundingSpaces() {
        return Boolean.TRUE.equals(_repConfig.getIgnoreSurroundingSpaces());
    }

    public boolean isIgnoreEmptyLines() {
        return !Boolean.FALSE.equals(_repConfig.getIgnoreEmptyLines());
    }

    public boolean isTrim() {
        return Boolean.TRUE.equals(_repConfig.getTrim());
    }

    public String getEncoding() {
        return _repConfig.getEncoding() == null ? "UTF-8" : _repConfig.getEncoding();
    }

    /** The line break written after each line. */
    public String getNewLine() {
        return RepConfigUtils.getNewLine(_repConfig.getNewLineType(), _repConfig.getNewLine());
    }

    public String getDelimiter() {
        return _repConfig.getDelimiter() == null ? "," : _repConfig.getDelimiter();
    }

    public String getQuoteCharacter() {
        return _repConfig.getQuoteCharacter() == null ? "\"" : _repConfig.getQuoteCharacter();
    }

    public QuoteMode getQuoteMode() {
        return _repConfig.getQuoteMode() == null ? QuoteMode.MINIMAL : _repConfig.getQuoteMode();
    }
}
