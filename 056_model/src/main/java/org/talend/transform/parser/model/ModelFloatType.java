/*
 * Models a floating-point type whose single fixed flag chooses single or double precision,
 * reported as the type name float or double. Clones keep the flag and get a new id through the
 * factory.
 */
package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * float and double.
 *
 */
public class ModelFloatType extends ModelNumberType<ModelFloatType> {

    /**
     * Final, so precision is fixed at construction; clone passes the same value to the factory.
     */
    private final boolean doublePrecision;
    public static boolean SINGLE_PRECISION = false;
    public static boolean DOUBLE_PRECISION = true;
    
    protected ModelFloatType(ModelFactory modelFactory, long uniqueId, boolean doublePrecision) {
        super(modelFactory, uniqueId);
        this.doublePrecision = doublePrecision;
    }
    
    @Override
    public boolean isAssignableFrom(ModelPrimitiveType<?> other) {
        if (other instanceof ModelDateType) return true;
        if (other instanceof ModelDecimalType) return true;
        if (other instanceof ModelFloatType) {
            // Refuses only the single-from-double case, because the condition reduces to this
            // being single precision and the other being double. So a double accepts both, and a
            // float accepts another float but not a double.
            if (!doublePrecision && (doublePrecision || ((ModelFloatType)other).isDoublePrecision())) return false;
            return true;
        }
        if (other instanceof ModelIntegerType) return true;
        return false;
    }
    
    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }
    
    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();
        pv.append(pad + "primitiveType: float\n");
        // The flag is printed only when true, so a single-precision type prints just the
        // primitiveType line here.
        if (doublePrecision) {
            pv.append(pad + "doublePrecision: " + doublePrecision + "\n");
        }
        super.print(pv);
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public ModelFloatType clone() {
        ModelFloatType clone = getModelFactory().aFloatType(doublePrecision);
        copyPropertiesTo(clone);
        return clone;
    }
    
    @Override
    public void copyPropertiesTo(ModelFloatType clone) {
        super.copyPropertiesTo(clone);
    }
    
    public boolean isDoublePrecision() {
        return this.doublePrecision;
    }

    @Override
    ModelFloatType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return this.doublePrecision ? "double" : "float";
    }
}
