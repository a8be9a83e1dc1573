/*
 * Default depth-first traversal for the node visitor, in which each container visit (root, record,
 * array, map, union) simply walks that node's children in order.
 */
package org.talend.transform.flattener.model;

public abstract class AbstractREMVisitor<T> implements REMVisitor<T> {

    @Override
    public T visitRoot(REMNode rootNode) {
        return visitChildren(rootNode);
    }

    @Override
    public T visitRecord(RecordNode recordNode) {
        return visitChildren(recordNode);
    }

    @Override
    public T visitArray(REMNode arrayNode) {
        return visitChildren(arrayNode);
    }

    @Override
    public T visitMap(REMNode mapNode) {
        return visitChildren(mapNode);
    }

    @Override
    public T visitUnion(UnionNode unionNode) {
        return visitChildren(unionNode);
    }

    /**
     * Visits every child in index order but returns only the last child's result, so earlier
     * results are discarded; a node with no children yields null.
     */
    protected T visitChildren(FlattenNode node) {
        T result = null;
        for (int i = 0; i < node.getChildrenSize(); i++) {
            result = node.getChild(i).accept(this);
        }
        return result;
    }
}
