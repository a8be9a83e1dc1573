package org.talend.transform.runtime.common;

import java.util.List;

/**
 * A section that holds other sections, such as an envelope.
 */
public interface StatusMajorSection extends StatusSection {

    /**
     * @return the sections kept in this one, null when there is none
     */
    List<StatusSection> getSections();

    /**
     * @return the highest severity of this section and the sections in it
     */
    SeverityLevel getOverallSeverityLevel();
}
