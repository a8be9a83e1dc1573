/*
 * Models a sequential group of elements with an optional row path, which ModelTypeStructure
 * reports as its root row.
 */
package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Sequential group.
 *
 */
public class ModelSequenceType extends ModelGroupType<ModelSequenceType> {
    
    /**
     * Null unless set; print then omits it, and a structure over this sequence returns null for
     * its row path.
     */
    private String rowPath;

    protected ModelSequenceType(ModelFactory modelFactory, long uniqueId) {
        super(modelFactory, uniqueId);
    }

    public String getRowPath() {
        return rowPath;
    }
    
    public void setRowPath(String rowPath) {
        this.rowPath = rowPath;
    }
    
    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }
    
    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();
        // These lines come before the inherited type fields and the element list.
        pv.append(pad + "groupType: sequence\n");
        if (rowPath != null) {
            pv.append(pad + "rowPath: " + rowPath + "\n");
        }
        super.print(pv);
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    ModelSequenceType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return "sequence";
    }
}
