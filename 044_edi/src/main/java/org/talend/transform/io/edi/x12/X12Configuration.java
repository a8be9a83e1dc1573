package org.talend.transform.io.edi.x12;

import org.talend.transform.io.edi.EdiConfigurationBase;
import org.talend.transform.io.edi.x12.parser.X12Delimiters;

/**
 * This object is used to configure the X12 reader and writer.
 */
public class X12Configuration extends EdiConfigurationBase<X12Configuration> implements X12Delimiters {

    private boolean _trackSections;

    /**
     * Create the configuration with the X12 default delimiters
     */
    public X12Configuration() {
        setSegmentTerminator(DEFAULT_SEGMENT_TERMINATOR);
        setElementSeparator(DEFAULT_ELEMENT_SEPARATOR);
        setComponentSeparator(DEFAULT_COMPONENT_SEPARATOR);
        setRepetitionSeparator(DEFAULT_REPETITION_SEPARATOR);
    }

    /**
     * @return whether the reader keeps the interchange, group and transaction set sections for the
     *         status report
     */
    public boolean isTrackSections() {
        return _trackSections;
    }

    public X12Configuration setTrackSections(boolean trackSections) {
        _trackSections = trackSections;
        return self();
    }

    @Override
    public X12Configuration self() {
        return this;
    }
}
