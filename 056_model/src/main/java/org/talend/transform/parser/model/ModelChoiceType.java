package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Represents the DataModel Choice model (xsd:choice) structure.
 */
public class ModelChoiceType extends ModelGroupType<ModelChoiceType> {

    /**
     * Default constructor.
     * 
     * @param modelFactory the model factory instance that has created this {link ModelChoiceType}
     * @param uniqueId the globally unique ID that has been created for this {link ModelChoiceType}#
     */
    protected ModelChoiceType(ModelFactory modelFactory, long uniqueId) {
        super(modelFactory, uniqueId);
    }

    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }

    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();

        // The group kind line is written first, then the output shared by all group types.
        pv.append(pad + "groupType: choice\n"); //$NON-NLS-1$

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
    ModelChoiceType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return "choice";
    }
}
