package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Represents the binary primitive type.
 */
public class ModelBinaryType extends ModelPrimitiveType<ModelBinaryType> implements HasLength<ModelBinaryType> {

    /**
     * Represents the possible format of a binary field.
     */
    public enum SerializationFormat {
        HEX,
        BASE64,
        BINARY
    }

    /**
     * Fixed at construction with no setter, so clone passes it to the factory instead of copying
     * it afterwards.
     */
    private final SerializationFormat serializationFormat;

    /**
     * Default constructor.
     * 
     * @param modelFactory the model factory instance that has created this {link ModelBinaryType}
     * @param uniqueId the globally unique ID that has been created for this {link ModelBinaryType}#
     * @param serializationFormat the desired format of this binary type.
     */
    public ModelBinaryType(ModelFactory modelFactory, long uniqueId, SerializationFormat serializationFormat) {
        super(modelFactory, uniqueId);
        this.serializationFormat = serializationFormat;
    }

    @Override
    public boolean isAssignableFrom(ModelPrimitiveType<?> other) {
        // No other primitive type is accepted, not even another binary type.
        return false;
    }

    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }

    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();

        // The type line and the format line come before the inherited output.
        pv.append(pad + "primitiveType: binary\n"); //$NON-NLS-1$
        pv.append(pad + "serializationFormat: " + serializationFormat + "\n"); // $NON-NLS-1$

        super.print(pv);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ModelBinaryType clone() {
        // The format has to be given here because the copy step below cannot set it.
        ModelBinaryType clone = getModelFactory().aBinaryType(serializationFormat);
        copyPropertiesTo(clone);
        return clone;
    }

    @Override
    public void copyPropertiesTo(ModelBinaryType clone) {
        // Copies only the inherited properties, because the format is already set by the factory
        // call in clone.
        super.copyPropertiesTo(clone);
    }

    public SerializationFormat getSerializationFormat() {
        return serializationFormat;
    }

    @Override
    ModelBinaryType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return "binary";
    }
}
