/*
 * Models the boolean primitive type: print writes a "primitiveType: boolean" header and then hands
 * on to the superclass, accept dispatches to the visitor, and clone asks the model factory for a
 * new boolean type and then fills it through copyPropertiesTo. Its isAssignableFrom rejects every
 * other primitive.
 */
package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Represents a boolean primitive type.
 */
public class ModelBooleanType extends ModelPrimitiveType<ModelBooleanType> {

    protected ModelBooleanType(ModelFactory modelFactory, long uniqueId) {
        super(modelFactory, uniqueId);
    }

    @Override
    public boolean isAssignableFrom(ModelPrimitiveType<?> other) {
        // Returns false for any argument, including another ModelBooleanType.
        return false;
    }

    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }

    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();

        pv.append(pad + "primitiveType: boolean\n"); //$NON-NLS-1$
        super.print(pv);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ModelBooleanType clone() {
        // The copy comes from this type's own factory, so it gets its own instance;
        // copyPropertiesTo then carries the inherited settings over.
        ModelBooleanType clone = getModelFactory().aBooleanType();
        copyPropertiesTo(clone);
        return clone;
    }

    @Override
    public void copyPropertiesTo(ModelBooleanType clone) {
        super.copyPropertiesTo(clone);
    }

    @Override
    ModelBooleanType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return "boolean";
    }
}
