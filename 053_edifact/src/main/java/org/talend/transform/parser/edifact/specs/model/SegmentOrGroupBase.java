/*
 * Implements level and data elements for Segment and Group on top of CommonBase, with setters
 * returning self() for chaining.
 */
package org.talend.transform.parser.edifact.specs.model;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SegmentOrGroupBase<T extends SegmentOrGroupBase<T>> extends CommonBase<T>
        implements SegmentOrGroup<T> {
    private int _level;
    /**
     * LinkedHashMap keeps entries in insertion order, so toString lists them as they were put;
     * setDataElements replaces this map object with the caller's rather than copying its entries.
     */
    private Map<String, String> _dataElements = new LinkedHashMap<>();

    @Override
    public int getLevel() {
        return _level;
    }

    @Override
    public T setLevel(int level) {
        _level = level;
        return self();
    }

    @Override
    public Map<String, String> getDataElements() {
        return _dataElements;
    }

    @Override
    public T setDataElements(Map<String, String> dataElements) {
        _dataElements = dataElements;
        return self();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(", level=").append(_level);
        if (_dataElements.size() > 0) {
            builder.append(", dataElements=").append(_dataElements);
        }
        return builder.toString();
    }
}
