/*
 * A segment group whose children list holds nested segments and groups of any SegmentOrGroup kind,
 * which lets groups nest inside groups; getChildren returns the live list and toString wraps
 * inherited fields and children in braces.
 */
package org.talend.transform.parser.edifact.specs.model;

import java.util.ArrayList;
import java.util.List;

public class Group extends SegmentOrGroupBase<Group> {

    private List<SegmentOrGroup<?>> _children = new ArrayList<>();

    public List<SegmentOrGroup<?>> getChildren() {
        return _children;
    }

    @Override
    public Group self() {
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(super.toString());
        builder.append(", children=").append(_children);
        builder.append("}");
        return builder.toString();
    }

}
