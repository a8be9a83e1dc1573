package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Represents all DataModel Group model (xsd:all) structure.
 */
public class ModelAllType extends ModelGroupType<ModelAllType> {

    /**
     * Default constructor.
     * 
     * @param modelFactory the model factory instance that has created this {link ModelAllType}
     * @param uniqueId the globally unique ID that has been created for this {link ModelAllType}#
     */
    protected ModelAllType(ModelFactory modelFactory, long uniqueId) {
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

        // The group kind line is written first, then the output shared by all group types.
        pv.append(pad + "groupType: all\n"); //$NON-NLS-1$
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
    ModelAllType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return "all";
    }
}
