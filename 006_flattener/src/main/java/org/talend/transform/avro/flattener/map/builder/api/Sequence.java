/*
 * Group whose groupType is always 1. The builder inherits the child-list and MapElem setters, and
 * build passes everything through to Group with that fixed type.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import java.util.List;

public class Sequence extends Group {
    private static final int SEQUENCE_GROUP_TYPE = 1;

    public static class Builder extends Group.Builder<Builder> {

        public Sequence build() {
            // The builder's children and expressions lists are passed by reference, so
            // Map.Builder.fixup later numbers the very objects added through addChild.
            return new Sequence(name, description, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, children, expressions);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    public Sequence(String name, String description, int occurMinTimes, int occurMaxTimes, int minSize, int maxSize,
            int usedCount, int namespaceIndex, List<MapElem> children, List<Expression> expressions) {
        super(name, description, SEQUENCE_GROUP_TYPE, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount,
                namespaceIndex, children, expressions);
    }
}
