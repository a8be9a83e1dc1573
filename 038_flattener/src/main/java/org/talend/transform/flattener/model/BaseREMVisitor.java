/*
 * Boolean visitor whose traversal can stop early: a child visit that returns true ends the loop
 * over its siblings, while primitives never ask to stop.
 */
package org.talend.transform.flattener.model;

public class BaseREMVisitor extends AbstractREMVisitor<Boolean> {

    @Override
    public Boolean visitPrimitive(PrimitiveNode primitiveNode) {
        return false;
    }

    /**
     * Returns true as soon as one child asks to stop and skips the remaining children; it returns
     * false when there are no children.
     */
    @Override
    protected Boolean visitChildren(FlattenNode node) {
        boolean stop = false;
        for (int i = 0; i < node.getChildrenSize(); i++) {
            stop = node.getChild(i).accept(this);
            if (stop) {
                break;
            }
        }
        return stop;
    }

}
