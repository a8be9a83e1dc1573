package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Represents the ANY model.
 */
public class ModelAnyType extends ModelType<ModelAnyType> {

    /**
     * Default constructor.
     * 
     * @param modelFactory the model factory instance that has created this {link ModelAnyType}
     * @param uniqueId the globally unique ID that has been created for this {link ModelAnyType}#
     */
    protected ModelAnyType(ModelFactory modelFactory, long uniqueId) {
        super(modelFactory, uniqueId);
    }

    @Override
    public String toString() {
        // A new visitor is used, so the text starts without any indentation from an outer print.
        return new PrintingVisitor().visit(this).toString();
    }

    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();

        // The type header is written first, then whatever the parent type prints.
        pv.append(pad + "anyType\n"); //$NON-NLS-1$
        super.print(pv);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * Lets setters inherited from the base class return this concrete type.
     */
    @Override
    ModelAnyType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return "any";
    }
}
