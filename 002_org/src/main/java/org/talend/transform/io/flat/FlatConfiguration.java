package org.talend.transform.io.flat;

import org.talend.transform.avro.MiscUtils;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.FlatRepConfig;
import org.talend.transform.io.config.RepConfigUtils;

/**
 * The settings of the flat representation, with their defaults where the settings record leaves
 * them unset: UTF-8, no line skipped, delimited (not positional) values, the platform's line break.
 */
public class FlatConfiguration implements RepConfiguration {

    private final FlatRepConfig _repConfig;

    private boolean _ignoreSkipLines;

    public FlatConfiguration(FlatRepConfig repConfig) {
        _repConfig = repConfig == null ? new FlatRepConfig() : repConfig;
    }

    @Override
    public String getName() {
        return _repConfig.getName();
    }

    public String getEncoding() {
        return _repConfig.getEncoding() == null ? "UTF-8" : _repConfig.getEncoding();
    }

    /** The number of lines skipped before the records, unless told to read the skipped lines. */
    public int getNumRowsSkip() {
        return _ignoreSkipLines || _repConfig.getNumRowsSkip() == null ? 0 : _repConfig.getNumRowsSkip();
    }

    @Override
    public void setIgnoreSkipLines(boolean ignoreSkipLines) {
        _ignoreSkipLines = ignoreSkipLines;
    }

    /** The line break that ends a record without terminator. */
    public String getNewLine() {
        return RepConfigUtils.getNewLine(_repConfig.getNewLineType(), _repConfig.getUserSpecifiedNewLine());
    }

    /** Whether each value with a maximum length takes exactly that many characters. */
    public boolean isPositional() {
        return Boolean.TRUE.equals(_repConfig.getPositional());
    }

    /** Whether a positional value may end early, at the end of its line. */
    public boolean isTruncatable() {
        return Boolean.TRUE.equals(_repConfig.getTruncatable());
    }

    /** Whether the output is written as delimited values, one line per record. */
    public boolean isOutputAsDelimited() {
        return Boolean.TRUE.equals(_repConfig.getOutputAsDelimited());
    }

    public String getOutputDelimiter() {
        if (!MiscUtils.isBlank(_repConfig.getOutputDelimiterToUse())) {
            return _repConfig.getOutputDelimiterToUse();
        }
        return _repConfig.getOutputDelimiter() == null ? "," : _repConfig.getOutputDelimiter();
    }

    /** Whether the delimited values are padded to their maximum length. */
    public boolean isPadOutputAsDelimited() {
        return Boolean.TRUE.equals(_repConfig.getPadOutputAsDelimited());
    }

    /** Whether the delimited output starts with a line of the names of its values. */
    public boolean isOutputDelimitedHeader() {
        return Boolean.TRUE.equals(_repConfig.getOutputDelimitedHeader());
    }

    /** Whether the names of that line are the paths of the values rather than their names. */
    public boolean isOutputDelimitedHeaderUsePathNames() {
        return Boolean.TRUE.equals(_repConfig.getOutputDelimitedHeaderUsePathNames());
    }
}
