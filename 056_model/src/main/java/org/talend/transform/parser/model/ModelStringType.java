/*
 * Models a text type that accepts a value of any primitive type and adds no fields beyond those of
 * its base.
 */
package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Textual.
 *
 */
public class ModelStringType extends ModelPrimitiveType<ModelStringType> {

    protected ModelStringType(ModelFactory modelFactory, long uniqueId) {
        super(modelFactory, uniqueId);
    }

    @Override
    public boolean isAssignableFrom(ModelPrimitiveType<?> other) {
        // Makes no check: any primitive type, numeric or date, can be assigned to a string.
        return true;
    }

    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }
    
    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();
        pv.append(pad + "primitiveType: string\n");
        super.print(pv);
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ModelStringType clone() {
        // The factory supplies a new id, then the inherited copy fills in lengths, enumeration,
        // format and attributes.
        ModelStringType clone = getModelFactory().aStringType();
        copyPropertiesTo(clone);
        return clone;
    }
    
    @Override
    public void copyPropertiesTo(ModelStringType clone) {
        super.copyPropertiesTo(clone);
    }

    @Override
    ModelStringType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return "string";
    }
}
