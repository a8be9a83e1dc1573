package org.talend.transform.flattener.model;

/**
 * Visitor interface for different types in model.<br/>
 * Currently, this doesn't accept FlattenNode.<br/>
 * 
 */
public interface REMVisitor<T> {
    /**
     * REMNode is visited through root, array or map according to its AvroType.
     */
    T visitRoot(REMNode rootNode);

    T visitRecord(RecordNode recordNode);

    T visitArray(REMNode arrayNode);

    T visitMap(REMNode mapNode);

    T visitUnion(UnionNode unionNode);

    T visitPrimitive(PrimitiveNode primitiveNode);

}
