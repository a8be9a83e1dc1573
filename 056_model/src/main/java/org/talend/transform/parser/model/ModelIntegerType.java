/*
 * Models an integer type described by a sign flag and a byte size, both fixed at construction; the
 * no-argument form means signed with four bytes. The size decides the reported type name, and
 * print writes only the values that differ from that default. Clones are made through the factory
 * with the same flag and size.
 */
package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * short, int and long.
 *
 */
public class ModelIntegerType extends ModelNumberType<ModelIntegerType> {

    public static final int LONG_BYTE_SIZE = 8;
    public static final int INT_BYTE_SIZE = 4;
    public static final int SHORT_BYTE_SIZE = 2;
    public static final int BYTE_BYTE_SIZE = 1;
    /**
     * Printing compares against this value, so a four-byte size is never written out.
     */
    private static final int DEFAULT_BYTE_SIZE = INT_BYTE_SIZE;

    private final boolean signed;
    private final int byteSize;
    
    protected ModelIntegerType(ModelFactory modelFactory, long uniqueId) {
        this(modelFactory, uniqueId, true, DEFAULT_BYTE_SIZE);
    }
    
    protected ModelIntegerType(ModelFactory modelFactory, long uniqueId, boolean signed, int byteSize) {
        super(modelFactory, uniqueId);
        this.signed = signed;
        this.byteSize = byteSize;
    }
    
    @Override
    public boolean isAssignableFrom(ModelPrimitiveType<?> other) {
        if (other instanceof ModelDateType) return true;
        // Accepts any integer type whatever its sign or byte size, and also dates; floats,
        // decimals and strings are refused.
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
        pv.append(pad + "primitiveType: integer\n");
        // Signed is the default, so only false is printed; for example, a one-byte unsigned type
        // prints signed: false and byteSize: 1.
        if (!signed) {
            pv.append(pad + "signed: " + signed + "\n");
        }
        if (byteSize != DEFAULT_BYTE_SIZE) {
            pv.append(pad + "byteSize: " + byteSize + "\n");
        }
        super.print(pv);
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public ModelIntegerType clone() {
        ModelIntegerType clone = getModelFactory().anIntegerType(signed, byteSize);
        copyPropertiesTo(clone);
        return (clone);
    }
    
    @Override
    public void copyPropertiesTo(ModelIntegerType clone) {
        super.copyPropertiesTo(clone);
    }
    
    public boolean isSigned() {
        return signed;
    }
    
    public int getByteSize() {
        return byteSize;
    }

    @Override
    ModelIntegerType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        // A byte size of 4 or less, including 1 and 2, reports "integer". Larger sizes report
        // "long".
        return this.byteSize <= INT_BYTE_SIZE ? "integer" : "long";
    }
}
