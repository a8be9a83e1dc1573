package org.talend.transform.parser.model;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Represents an element in a {code ComplexType}. By default, an element is mandatory.
 */
public class ModelElement extends ModelElementOrAttribute<ModelElement> {

    private String id;

    /**
     * The minimum occurrences (0 means the element is optional)
     */
    private long minOccurs = 1;

    /**
     * The maximum occurrences.
     */
    private long maxOccurs = 1;

    /**
     * This indicates if this element may be nil.
     */
    private boolean nillable;

    /**
     * A DataModel element may be tagged as invisible.
     */
    private boolean invisible;

    /**
     * The DataModel element could have an external name that is different from its internal name.
     */
    private String externalName;

    /**
     * In some case, in JSON or array, the DataModel element does represent a wrapper.
     */
    private boolean arrayWrapper;

    private ModelElementStructure structure;

    /**
     * Default constructor.
     * 
     * @param modelFactory the model factory instance that has created this {link ModelElement}
     * @param uniqueId a global unique identifier: every DataModelAToM element created by this factory instance must
     * have its own ID
     * @param name the name of this element for parse purposes.
     */
    protected ModelElement(ModelFactory modelFactory, long uniqueId, QName name) {
        super(modelFactory, uniqueId, name);
    }

    /**
     * A reference element copies the target's invisible flag once, here. Later changes to the
     * target are not followed, unlike name, type and doc, which are read through the target on
     * each call.
     */
    protected ModelElement(ModelFactory modelFactory, long uniqueId, ModelElement target) {
        super(modelFactory, uniqueId, target);
        invisible = target.isInvisible();
    }

    @Override
    public ModelElement clone() {
        // A reference element is cloned as a new reference to the same target. Any other element
        // gets a new instance with the same name.
        ModelElement clone = getTarget() == null ? getModelFactory().anElement(getName())
                : getModelFactory().anElement(getTarget());
        copyPropertiesTo(clone);
        return clone;
    }

    @Override
    public void copyPropertiesTo(ModelElement clone) {
        // Structure and arrayWrapper are not copied, so the clone starts with no structure and
        // arrayWrapper set to false.
        super.copyPropertiesTo(clone);
        clone.setId(id);
        clone.setMinOccurs(minOccurs);
        clone.setMaxOccurs(maxOccurs);
        clone.setNillable(nillable);
        clone.setInvisible(invisible);
        clone.setExternalName(externalName);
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

        if (structure != null) {
            pv.append(pad + "structure: " + structure.getPath() + "\n");
        }
        // formQualified is printed only when it is false for a namespaced element. This is the
        // reverse of an attribute, which prints the flag only when it is true.
        if (getName().getNamespaceURI() != null && !getName().getNamespaceURI().isEmpty()) {
            if (!isFormQualified()) {
                pv.append(pad + "formQualified: " + isFormQualified() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        if (id != null) {
            pv.append(pad + "id: " + id + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The bounds are printed as a pair only when either one differs from the default of 1. For
        // example, 0 and 1 prints both lines.
        if (minOccurs != 1 || maxOccurs != 1) {
            pv.append(pad + "minOccurs: " + minOccurs + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            pv.append(pad + "maxOccurs: " + maxOccurs + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (nillable) {
            pv.append(pad + "nillable: " + nillable + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Printed as "visible: false", the negation of the field.
        if (invisible) {
            pv.append(pad + "visible: " + !invisible + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (arrayWrapper) {
            pv.append(pad + "arrayWrapper: " + arrayWrapper + "\n");
        }

        super.print(pv);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public String getId() {
        return id;
    }

    public long getMinOccurs() {
        return minOccurs;
    }

    public long getMaxOccurs() {
        return maxOccurs;
    }

    public boolean isNillable() {
        return nillable;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public String getExternalName() {
        return externalName;
    }

    public ModelElementStructure getStructure() {
        return structure;
    }

    public ModelElement setId(String id) {
        this.id = id;
        return self();
    }

    public ModelElement setMinOccurs(long minOccurs) {
        this.minOccurs = minOccurs;
        return self();
    }

    public ModelElement setMaxOccurs(long maxOccurs) {
        this.maxOccurs = maxOccurs;
        return self();
    }

    public ModelElement setNillable(boolean nillable) {
        this.nillable = nillable;
        return self();
    }

    public ModelElement setInvisible(boolean invisible) {
        this.invisible = invisible;
        return self();
    }

    public ModelElement setExternalName(String externalName) {
        this.externalName = externalName;
        return self();
    }

    /**
     * Also set by the ModelElementStructure constructor, which links the structure back to this
     * element.
     */
    public ModelElement setStructure(ModelElementStructure structure) {
        this.structure = structure;
        return self();
    }

    public boolean isArrayWrapper() {
        return arrayWrapper;
    }

    public ModelElement setArrayWrapper(boolean arrayWrapper) {
        this.arrayWrapper = arrayWrapper;
        return self();
    }

    @Override
    ModelElement self() {
        return this;
    }
}
