/*
 * Represents a group element whose group type is always the constant 1 (SEQUENCE_GROUP_TYPE). All
 * other settings, including children and expressions, pass straight to Group.
 */
package org.talend.transform.map.api.builder.internal;

import java.util.List;

public class Sequence extends Group {
    private static final int SEQUENCE_GROUP_TYPE = 1;

    public Sequence(String name, String description, int occurMinTimes, int occurMaxTimes, int minSize, int maxSize,
            int usedCount, int namespaceIndex, String inheritsFrom, List<MapElem> children, List<Expression> expressions) {
        super(name, description, SEQUENCE_GROUP_TYPE, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount,
                namespaceIndex, inheritsFrom, children, expressions);
    }

    public static class Builder extends Group.Builder<Sequence.Builder> {

        /**
         * Copies the fields collected by the inherited Group builder setters; callers have no way
         * to set the group type.
         */
        public Sequence build() {
            return new Sequence(name, description, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount,
                    namespaceIndex, inheritsFrom, children, expressions);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
