/*
 * Creates UnflatNodeImpl instances of each node type. The single-name overloads use one string as
 * both the original name and the current name. copy makes a fresh node of the same type under a
 * new name, carrying over the original name and type-specific data; it sets no parent or children.
 */
package org.talend.transform.unflattener.model.internal;

import org.apache.avro.Schema;
import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatNode.Type;

/**
 * Creates {@link UnflatNode} instances.
 */
public class UnflatNodeFactory {

    /**
     * The root gets its original path through a setter, since this constructor form takes no path.
     */
    public UnflatNodeImpl createRoot(String name, String originalPath) {
        UnflatNodeImpl node = new UnflatNodeImpl(Type.ROOT, name, name);
        node.setOriginalPath(originalPath);
        return node;
    }

    public UnflatNodeImpl createField(String name, String originalPath, Schema schema) {
        return createField(name, name, originalPath, schema);
    }
    
    /**
     * Argument order is originalName first, then the current name.
     */
    public UnflatNodeImpl createField(String originalName, String name, String originalPath, Schema schema) {
        return new UnflatNodeImpl(Type.FIELD, originalName, name, originalPath, schema);
    }

    public UnflatNodeImpl createGroupBy(String name, String groupByPath) {
        return createGroupBy(name, name, groupByPath);
    }
    
    /**
     * groupByPath is passed straight to the node; no schema or original path is set here.
     */
    public UnflatNodeImpl createGroupBy(String originalName, String name, String groupByPath) {
        return new UnflatNodeImpl(Type.GROUP_BY, originalName, name, groupByPath);
    }

    public UnflatNodeImpl createArray(String name) {
        return createArray(name, name);
    }
    
    public UnflatNodeImpl createArray(String originalName, String name) {
        return new UnflatNodeImpl(Type.ARRAY, originalName, name);
    }

    public UnflatNodeImpl createRecord(String name) {
        return createRecord(name, name);
    }
    
    public UnflatNodeImpl createRecord(String originalName, String name) {
        return new UnflatNodeImpl(Type.RECORD, originalName, name);
    }
    
    /**
     * Only RECORD, FIELD, GROUP_BY and ARRAY are copied; ROOT reaches the default branch and
     * throws. A group-by or array carries its primitive schema and original path only when it is
     * primitive, so a record-holding array copies just its names. Fields always keep their
     * original path and schema.
     */
    public UnflatNodeImpl copy(String name, UnflatNode originalNode) {
        UnflatNodeImpl node = null;
        Type type = originalNode.getType();
        String originalName = originalNode.getOriginalName();
        switch(type) {
        case RECORD: {
            node = createRecord(originalName, name);
            break;
        }
        case FIELD: {
            node = createField(originalName, name, originalNode.getOriginalPath(), originalNode.getPrimitiveSchema());
            break;
        }
        case GROUP_BY: {
            node = createGroupBy(originalName, name, originalNode.getGroupByPath());
            if (originalNode.isPrimitiveGroupby()) {
                node.setPrimitiveSchema(originalNode.getPrimitiveSchema());
                node.setOriginalPath(originalNode.getOriginalPath());
            }
            break;
        }
        case ARRAY: {
            node = createArray(originalName, name);
            if (originalNode.isPrimitiveArray()) {
                node.setPrimitiveSchema(originalNode.getPrimitiveSchema());
                node.setOriginalPath(originalNode.getOriginalPath());
            }
            break;
        }
        default: {
            throw new UnflattenerException(Messages.getMessage("Unflattener.model.unsupportedType", type));
        }
        }
        return node;
    }
}
