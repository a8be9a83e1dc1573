/*
 * Holds one row of a segment or group listing: position, nesting level, label, description and a
 * map of data elements, with setters that return this for chaining. Unlike SegmentOrGroupBase it
 * does not extend CommonBase and carries no tag, name, mandatory flag or repeat count.
 */
package org.talend.transform.parser.edifact.specs.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class SegmentOrGroupDefinition {

    private String _pos;

    private int _level;

    private String _label;

    private String _description;

    /**
     * Insertion-ordered, so entries print in the order they were added; setDataElements stores the
     * caller's map object itself, so later changes through either reference are shared.
     */
    private Map<String, String> _dataElements = new LinkedHashMap<>();

    public String getPos() {
        return _pos;
    }

    public SegmentOrGroupDefinition setPos(String pos) {
        _pos = pos;
        return this;
    }

    public int getLevel() {
        return _level;
    }

    public SegmentOrGroupDefinition setLevel(int level) {
        _level = level;
        return this;
    }

    public String getLabel() {
        return _label;
    }

    public SegmentOrGroupDefinition setLabel(String label) {
        _label = label;
        return this;
    }

    public String getDescription() {
        return _description;
    }

    public SegmentOrGroupDefinition setDescription(String description) {
        _description = description;
        return this;
    }

    public Map<String, String> getDataElements() {
        return _dataElements;
    }

    public SegmentOrGroupDefinition setDataElements(Map<String, String> dataElements) {
        _dataElements = dataElements;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("pos=").append(_pos);
        builder.append(", level=").append(_level);
        builder.append(", label=").append(_label);
        builder.append(", description=").append(_description);
        // Data elements are printed only when the map has entries, so an empty map leaves the
        // string ending at the description.
        if (_dataElements.size() > 0) {
            builder.append(", dataElements=").append(_dataElements);
        }
        builder.append("}");
        return builder.toString();
    }
}
