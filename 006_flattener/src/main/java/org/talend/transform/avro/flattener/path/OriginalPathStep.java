/*
 * Records one named path step plus a stack of Avro types nested under it, kept as a chain of
 * AvroType nodes whose parent is the enclosing type. addType pushes a type and removeType pops the
 * innermost, so calls pair up as nesting is entered and left; getTypes flattens the chain
 * outermost first.
 */
package org.talend.transform.avro.flattener.path;

import org.apache.avro.Schema.Type;

public class OriginalPathStep {

    private String name;

    private AvroType avroType;

    public OriginalPathStep(String name) {
        super();
        this.name = name;
    }

    public void addType(Type type) {
        if (avroType == null) {
            avroType = new AvroType(type);
        } else {
            avroType = new AvroType(type, avroType);
        }
    }

    /**
     * Pops the innermost type by moving back to its parent; once the first added type is removed,
     * hasAvroType is false again.
     */
    public void removeType(Type type) {
        avroType = avroType.getParent();
    }

    public String getName() {
        return name;
    }

    public boolean hasAvroType() {
        if (avroType != null) {
            return true;
        }
        return false;
    }

    /**
     * Needs at least one type, which buildOriginalPath checks through hasAvroType first; after
     * addType(ARRAY) then addType(MAP) it returns [ARRAY, MAP].
     */
    public Type[] getTypes() {
        Type[] types = new Type[avroType.getSize()];
        // walk from the innermost type up to the outermost one, filling the array from its end
        AvroType at = avroType;
        for (int i = types.length - 1; i >= 0; i--) {
            types[i] = at.getType();
            at = at.getParent();
        }
        return types;
    }

    private static class AvroType {

        private Type type;

        private AvroType parent;

        public AvroType(Type type) {
            this(type, null);
        }

        public AvroType(Type type, AvroType parent) {
            super();
            this.type = type;
            this.parent = parent;
        }

        public AvroType getParent() {
            return parent;
        }

        public Type getType() {
            return type;
        }

        /**
         * Counts this node plus every ancestor by walking the chain, giving getTypes one slot per
         * pushed type.
         */
        public int getSize() {
            int size = 1;
            AvroType parent = this.parent;
            while (parent != null) {
                size++;
                parent = parent.getParent();
            }
            return size;
        }
    }

}
