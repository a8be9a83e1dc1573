/*
 * Base for scalar types: it adds optional length bounds and an enumeration map, declares the
 * assignability test each subtype answers, and supplies the property copy used by clone. Subtypes
 * create their clone through the factory and then call copyPropertiesTo, which fills in these
 * fields and some of the shared type fields.
 */
package org.talend.transform.parser.model;

import java.util.Map;

import org.talend.transform.parser.model.visitor.PrintingVisitor;

/**
 * Base class of all primitive types.
 */
public abstract class ModelPrimitiveType<T extends ModelPrimitiveType<T>> extends ModelType<T> implements HasEnumeration<T>, HasLength<T>, Cloneable {

    private Integer minLength;
    private Integer maxLength;
    /**
     * Null means no enumeration, and print then leaves the line out.
     */
    private Map<String,String> enumeration;

    public ModelPrimitiveType(ModelFactory modelFactory, long uniqueId) {
        super(modelFactory, uniqueId);
    }
    
    public abstract boolean isAssignableFrom(ModelPrimitiveType<?> other);
    
    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();
        if (enumeration != null) {
            pv.append(pad + "enumeration: " + enumeration+"\n");
        }
        if (minLength != null) {
            pv.append(pad + "minLength: " + minLength+"\n");
        }
        if (maxLength != null) {
            pv.append(pad + "maxLength: " + maxLength+"\n");
        }
        super.print(pv);
    }

    @Override
    public abstract ModelPrimitiveType<T> clone();
    
    /**
     * The enumeration map is passed by reference, and attribute objects go into the clone's own
     * map without being cloned, so both types share them; name, doc, structure and EDI fields stay
     * unset on the clone.
     */
    public void copyPropertiesTo(T clone) {
        clone.setMinLength(minLength);
        clone.setMaxLength(maxLength);
        clone.setEnumeration(enumeration);
        clone.setFormat(getFormat());
        clone.getAttributes().putAll(getAttributes());
    }

    @Override
    public Integer getMinLength() {
        return minLength;
    }

    @Override
    public Integer getMaxLength() {
        return maxLength;
    }

    @Override
    public Map<String,String> getEnumeration() {
        return enumeration;
    }

    @Override
    public T setMinLength(Integer minLength) {
        this.minLength = minLength;
        return self();
    }

    @Override
    public T setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
        return self();
    }

    @Override
    public T setEnumeration(Map<String,String> enumeration) {
        this.enumeration = enumeration;
        return self();
    }

}
