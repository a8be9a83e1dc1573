package org.talend.transform.parser.model;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.visitor.PrintingVisitor;

/**
 * Shared base for elements and attributes. When a target is set, the getters read name, type, doc
 * and formQualified from the target and ignore this object's own values. defaultValue is always
 * this object's own value.
 */
public abstract class ModelElementOrAttribute<T extends ModelElementOrAttribute<T>> extends ModelIdentifiable
        implements
            IsVisitable,
            IsPrintable,
            HasDocumentation,
            Cloneable {

    /**
     * The xs:attribute or xs:element name.
     */
    private QName name;

    /**
     * The xs:documentation for this xs:attribute or xs:element.
     */
    private String doc;

    /**
     * Indicates if this field is part of a name space.
     */
    private boolean formQualified;

    /**
     * The type of this attribute or element.
     */
    private ModelType<?> type;

    /**
     * A reference to another element or this element.
     */
    private T target;

    /**
     * The default value in string format. Will be interpreted regarding the field type.
     */
    private String defaultValue;

    public ModelElementOrAttribute(ModelFactory modelFactory, long uniqueId, QName name) {
        super(modelFactory, uniqueId);
        this.name = name;
    }

    /**
     * Reference constructor: the name stays null here, and getName returns the target's name
     * instead.
     */
    public ModelElementOrAttribute(ModelFactory modelFactory, long uniqueId, T target) {
        super(modelFactory, uniqueId);
        this.target = target;
    }

    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();

        // getDoc is used rather than the field, so a reference prints its target's documentation.
        if (getDoc() != null) {
            pv.append(pad + "doc: " + getDoc() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (defaultValue != null) {
            pv.append(pad + "default: " + defaultValue + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // The type is printed one level deeper, and the indent is restored afterwards for any
        // lines that follow.
        if (getType() != null) {
            pv.append(pad + "type:\n"); //$NON-NLS-1$
            pv.increaseIndent();
            getType().accept(pv);
            pv.decreaseIndent();
        }
    }

    @Override
    public abstract T clone();

    @SuppressWarnings("rawtypes")
    public void copyPropertiesTo(T clone) {
        // Raw fields are copied, not the getter results, so a reference's clone does not take on
        // the target's values.
        clone.setDoc(doc);
        clone.setFormQualified(formQualified);
        if (type != null) {
            // Primitive types are cloned, so changing facets on the copy does not affect the
            // original. Any other type is shared by reference between the original and the copy.
            clone.setType(type instanceof ModelPrimitiveType ? ((ModelPrimitiveType) type).clone() : type);
        }
        clone.setDefaultValue(defaultValue);
    }

    public ModelType<?> getType() {
        return target == null ? type : target.getType();
    }

    public QName getName() {
        return target == null ? name : target.getName();
    }

    /**
     * Returns null when no name is available, either directly or through the target.
     */
    public String getLocalName() {
        return getName() == null ? null : getName().getLocalPart();
    }

    @Override
    public String getDoc() {
        return target == null ? doc : target.getDoc();
    }

    public boolean isFormQualified() {
        return target == null ? formQualified : target.isFormQualified();
    }

    public T getTarget() {
        return target;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public T setName(QName name) {
        this.name = name;
        return self();
    }

    public T setDoc(String doc) {
        this.doc = doc;
        return self();
    }

    public T setFormQualified(boolean formQualified) {
        this.formQualified = formQualified;
        return self();
    }

    public T setType(ModelType<?> type) {
        this.type = type;
        return self();
    }

    /**
     * Setting a target makes the getters return the target's values. Setting null makes them
     * return this object's own values again.
     */
    public T setTarget(T target) {
        this.target = target;
        return self();
    }

    public T setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    /**
     * Helper method to return 'this' as expected T.
     * 
     * @return this object as generic T instance.
     */
    abstract T self();
}
