package org.talend.transform.parser.model;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Represents an attribute inside a {code DataModelComplexType}.
 */
public class ModelAttribute extends ModelElementOrAttribute<ModelAttribute> {

    private boolean required;

    /**
     * Default constructor.
     * 
     * @param modelFactory the model factory instance that has created this {link ModelAttribute}
     * @param uniqueId a global unique identifier: every DataModelAToM element created by this factory instance must
     * have its own ID
     * @param name the name of this attribute for parse purposes.
     */
    protected ModelAttribute(ModelFactory modelFactory, long uniqueId, QName name) {
        super(modelFactory, uniqueId, name);
    }

    protected ModelAttribute(ModelFactory modelFactory, long uniqueId, ModelAttribute target) {
        super(modelFactory, uniqueId, target);
    }

    @Override
    public ModelAttribute clone() {
        // A reference attribute is cloned as a new reference to the same target, not as a copy of
        // the target. Any other attribute gets a new instance with the same name.
        ModelAttribute clone = getTarget() == null ? getModelFactory().anAttribute(getName())
                : getModelFactory().anAttribute(getTarget());
        copyPropertiesTo(clone);
        return clone;
    }

    @Override
    public void copyPropertiesTo(ModelAttribute clone) {
        super.copyPropertiesTo(clone);
        // Required is the only field this subclass adds to the inherited copy.
        clone.setRequired(required);
    }

    @Override
    public String toString() {
        return new PrintingVisitor() //
                .append("name: " + getName() + "\n") //$NON-NLS-1$ //$NON-NLS-2$
                .visit(this).toString();
    }

    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();

        // The qualified line is printed only for a form-qualified attribute whose name has a
        // non-empty namespace. An unqualified attribute prints nothing for this flag.
        if (getName().getNamespaceURI() != null && !getName().getNamespaceURI().isEmpty() && isFormQualified()) {
            pv.append(pad + "qualified: " + isFormQualified() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Required is printed only when true.
        if (required) {
            pv.append(pad + "required: " + required + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        super.print(pv);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Returns this attribute, so setter calls can be chained.
     */
    public ModelAttribute setRequired(boolean required) {
        this.required = required;
        return self();
    }

    @Override
    ModelAttribute self() {
        return this;
    }
}
