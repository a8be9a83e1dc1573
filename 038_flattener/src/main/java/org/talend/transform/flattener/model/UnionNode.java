/*
 * A union node in the flattening tree. It is never repeatable and never an output, and it always
 * has a max occurrence of one. Visitors reach it through visitUnion. It adds no state of its own
 * to the base node. In a partial export it writes nothing unless it has a REMNode child.
 */
package org.talend.transform.flattener.model;

public class UnionNode extends FlattenNode {

    /**
     * Private constant label returned by getType.
     */
    private final String TYPE = "UNION"; //$NON-NLS-1$

    protected UnionNode(int uid) {
        super(uid);
    }

    @Override
    protected <T> T accept(REMVisitor<T> visitor) {
        return visitor.visitUnion(this);
    }

    @Override
    public boolean isRepeatableElement() {
        return false;
    }

    @Override
    public boolean isOutput() {
        return false;
    }

    @Override
    public int getMaxOccurs() {
        return 1;
    }

    @Override
    public UnionNode copy() {
        // The copy keeps the original uid, so it lands in the same uid slot of a new model.
        // super.copy carries over all base state, since a union has no fields of its own.
        UnionNode node = new UnionNode(_uid);
        super.copy(node);
        return node;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    // Exports ********************************************************************
    @Override
    public void exportAsString(StringBuilder buf, boolean fullExport) {
        // With fullExport false, a union for which hasREMNodeChild is false adds nothing to buf.
        // With fullExport true the base export always runs.
        if (!fullExport) {
            if (!hasREMNodeChild()) {
                return;
            }
        }
        super.exportAsString(buf, fullExport);
    }

    @Override
    public void exportAsReadableString(StringBuilder buf, boolean fullExport, boolean avroType, boolean originalName,
            boolean originalPath, boolean primitive, boolean genCol, boolean weight, boolean limit, boolean pivot, boolean depth,
            boolean output, boolean exportChildren) {
        // Same partial-export skip as exportAsString; the remaining flags go to the base export
        // unchanged.
        if (!fullExport) {
            if (!hasREMNodeChild()) {
                return;
            }
        }
        super.exportAsReadableString(buf, fullExport, avroType, originalName, originalPath, primitive, genCol, weight, limit, pivot,
                depth, output, exportChildren);
    }
}
