/*
 * A record node in the flattening tree. It is never repeatable and never an output, and it always
 * has a max occurrence of one. Visitors reach it through visitRecord. It carries an attributes
 * flag that travels with its copies. In a partial export it writes nothing unless it has a REMNode
 * child.
 */
package org.talend.transform.flattener.model;

public class RecordNode extends FlattenNode {

    /**
     * Public final instance field, not static; getType returns it as the node's type label.
     */
    public final String TYPE = "RECORD"; //$NON-NLS-1$

    private boolean _attributes = false;

    protected RecordNode(int uid) {
        super(uid);
    }

    @Override
    protected <T> T accept(REMVisitor<T> visitor) {
        return visitor.visitRecord(this);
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

    public boolean isAttributes() {
        return _attributes;
    }

    public void setAttributes(boolean attributes) {
        _attributes = attributes;
    }

    @Override
    public RecordNode copy() {
        // The copy keeps the same uid, so it maps to the same slot in a model's uid-indexed array.
        // The attributes flag is set here, and super.copy then fills in the shared base state.
        RecordNode node = new RecordNode(_uid);
        node.setAttributes(isAttributes());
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
        // With fullExport false, a record for which hasREMNodeChild is false adds nothing to buf.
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
            boolean originalPath, boolean primitive, boolean genCol, boolean weight, boolean limit, boolean pivot, boolean depth, boolean output,
            boolean exportChildren) {
        // Same partial-export skip as exportAsString; the other flags pass through unchanged.
        if (!fullExport) {
            if (!hasREMNodeChild()) {
                return;
            }
        }
        super.exportAsReadableString(buf, fullExport, avroType, originalName, originalPath, primitive, genCol, weight, limit, pivot,
                depth, output, exportChildren);
    }
}
