/*
 * Places a type in a folder under a name and links both ways, so the type knows its structure and
 * the folder lists the structure.
 */
package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Encloses a {@link ModelType} and gives it a full path.
 *
 */
public class ModelTypeStructure extends ModelStructure {
    
    private final ModelType<?> type;

    protected ModelTypeStructure(ModelFactory modelFactory, long uniqueId, String name, ModelType<?> type, ModelFolder folder) {
        // The super constructor puts this structure into the folder's map under its name,
        // replacing any earlier structure with that name, before the type is linked back.
        super(modelFactory, uniqueId, name, folder);
        type.setStructure(this);
        this.type = type;
    }

    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }
    
    @Override
    public void print(PrintingVisitor pv) {
        super.print(pv);
        pv.increaseIndent();
        getType().print(pv);
        pv.decreaseIndent();
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public ModelType<?> getType() {
        return type;
    }
    
    @Override
    public String getRowPath() {
        // Only a sequence type carries a row path; any other type gives null.
        return type instanceof ModelSequenceType ? ((ModelSequenceType)type).getRowPath() : null;
    }
}
