/*
 * Models the decimal number type, adding an optional limit on fraction digits to what
 * ModelNumberType holds. print writes a "primitiveType: decimal" header, then the fractionDigits
 * line only when a limit is set, then hands on to the superclass. clone asks the factory for a new
 * decimal type, and copyPropertiesTo copies the inherited settings plus fractionDigits.
 * isAssignableFrom accepts date, decimal and integer primitives and rejects the rest.
 */
package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Represents a decimal type.
 */
public class ModelDecimalType extends ModelNumberType<ModelDecimalType> implements HasFractionDigits<ModelDecimalType> {

    /**
     * Null means no limit is set; print then leaves out the fractionDigits line, and
     * copyPropertiesTo passes the null on to the clone.
     */
    private Integer fractionDigits;

    /**
     * Default constructor.
     * 
     * @param modelFactory the model factory instance that has created this {link ModelDecimalType}
     * @param uniqueId the globally unique ID that has been created for this {link ModelDecimalType}#
     */
    public ModelDecimalType(ModelFactory modelFactory, long uniqueId) {
        super(modelFactory, uniqueId);
    }

    @Override
    public boolean isAssignableFrom(ModelPrimitiveType<?> other) {
        // Date types are accepted here, as are decimal and integer types below; a boolean or
        // binary type falls through to false.
        if (other instanceof ModelDateType) {
            return true;
        }
        if (other instanceof ModelDecimalType) {
            return true;
        }
        if (other instanceof ModelIntegerType) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }

    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();

        pv.append(pad + "primitiveType: decimal\n"); //$NON-NLS-1$
        if (fractionDigits != null) {
            pv.append(pad + "fractionDigits: " + fractionDigits + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        super.print(pv);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ModelDecimalType clone() {
        ModelDecimalType clone = getModelFactory().aDecimalType();
        copyPropertiesTo(clone);
        return clone;
    }

    @Override
    public void copyPropertiesTo(ModelDecimalType clone) {
        super.copyPropertiesTo(clone);
        clone.setFractionDigits(fractionDigits);
    }

    @Override
    public Integer getFractionDigits() {
        return fractionDigits;
    }

    @Override
    public ModelDecimalType setFractionDigits(Integer fractionDigits) {
        this.fractionDigits = fractionDigits;
        // Returning self() lets calls chain, so setFractionDigits(2) can be followed by another
        // setter on the same instance.
        return self();
    }

    @Override
    ModelDecimalType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return "decimal";
    }
}
