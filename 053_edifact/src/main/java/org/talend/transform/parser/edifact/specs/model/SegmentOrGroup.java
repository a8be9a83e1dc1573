/*
 * Adds a nesting level and a string-to-string map of data elements to the shared node properties.
 */
package org.talend.transform.parser.edifact.specs.model;

import java.util.Map;

public interface SegmentOrGroup<T extends SegmentOrGroup<T>> extends Common<T> {
    T setLevel(int level);

    int getLevel();

    Map<String, String> getDataElements();

    T setDataElements(Map<String, String> dataElements);

}
