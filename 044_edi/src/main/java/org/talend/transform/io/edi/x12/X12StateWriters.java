package org.talend.transform.io.edi.x12;

import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.states.EdiCompositeDelegate;
import org.talend.transform.io.edi.states.EdiStateWriters;

/**
 * Writes X12. The ISA segment names the delimiters of the interchange, so its ISA16 is written as the
 * component separator, and a one-character ISA11 that is no letter or digit (a repetition separator)
 * as the repetition separator.
 */
public class X12StateWriters extends EdiStateWriters {

    public X12StateWriters(X12Configuration configuration, X12MutableDelimiters delimiters) {
        super(configuration, delimiters);
    }

    @Override
    protected EdiCompositeDelegate createCompositeDelegate() {
        return new EdiCompositeDelegate(getConfiguration(), getMutableDelimiters(), getResultHandler());
    }

    @Override
    protected String getElementValue(EdiSegment segment, int index, String value) {
        if ("ISA".equals(segment.getName())) {
            if (index == 15) {
                return String.valueOf(getMutableDelimiters().getComponentSeparator());
            } else if (index == 10 && value.length() == 1 && !Character.isLetterOrDigit(value.charAt(0))) {
                return String.valueOf(getMutableDelimiters().getRepetitionSeparator());
            }
        }
        return value;
    }
}
