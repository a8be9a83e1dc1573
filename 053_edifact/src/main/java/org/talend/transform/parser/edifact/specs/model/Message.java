/*
 * Root of a message specification: type, version, release, label and purpose, plus the top-level
 * segments and groups kept in order in children. Setters return this for chaining, and getChildren
 * hands out the live list, so the tree is built by adding nodes to it.
 */
package org.talend.transform.parser.edifact.specs.model;

import java.util.ArrayList;
import java.util.List;

public class Message {
    private String _type;

    private String _version;

    private String _release;

    private String _label;

    private String _purpose;

    private List<SegmentOrGroup<?>> _children = new ArrayList<>();

    public String getLabel() {
        return _label;
    }

    public Message setLabel(String label) {
        _label = label;
        return this;
    }

    public String getType() {
        return _type;
    }

    public Message setType(String type) {
        _type = type;
        return this;
    }

    public String getVersion() {
        return _version;
    }

    public Message setVersion(String version) {
        _version = version;
        return this;
    }

    public String getRelease() {
        return _release;
    }

    public Message setRelease(String release) {
        _release = release;
        return this;
    }

    public String getPurpose() {
        return _purpose;
    }

    public Message setPurpose(String purpose) {
        _purpose = purpose;
        return this;
    }

    public List<SegmentOrGroup<?>> getChildren() {
        return _children;
    }

    /**
     * Copies only the five header strings and returns the target; the children list is not copied,
     * so a copy keeps whatever children the target already had.
     */
    public Message copyTo(Message result) {
        result.setType(_type);
        result.setVersion(_version);
        result.setRelease(_release);
        result.setLabel(_label);
        result.setPurpose(_purpose);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("type=").append(_type);
        builder.append(", version=").append(_version);
        builder.append(", release=").append(_release);
        builder.append(", label=").append(_label);
        builder.append(", purpose=").append(_purpose);
        // Printing children calls toString on each nested segment and group, so the whole tree
        // appears in one string.
        builder.append(", children=").append(_children);
        builder.append("}");
        return builder.toString();
    }
}
