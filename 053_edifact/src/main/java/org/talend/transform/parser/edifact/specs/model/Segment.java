/*
 * A segment whose children are its composites and elements in order, with an optional function
 * text; setters chain through self().
 */
package org.talend.transform.parser.edifact.specs.model;

import java.util.ArrayList;
import java.util.List;

public class Segment extends SegmentOrGroupBase<Segment> {

    private String _function;

    private final List<CompositeOrElement<?>> _children = new ArrayList<>();

    public String getFunction() {
        return _function;
    }

    public Segment setFunction(String function) {
        _function = function;
        return self();
    }

    public List<CompositeOrElement<?>> getChildren() {
        return _children;
    }

    @Override
    public Segment self() {
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(super.toString());
        // Function and children appear only when set or non-empty, so a bare segment prints just
        // its inherited fields in braces.
        if (_function != null) {
            builder.append(", function=").append(_function);
        }
        if (!_children.isEmpty()) {
            builder.append(", children=").append(_children);
        }
        builder.append("}");
        return builder.toString();
    }

}
