/*
 * Models a map type by the type of its values, which can be replaced after construction through a
 * chainable setter.
 */
package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

public class ModelMapType extends ModelType<ModelMapType> {

    private ModelType<?> _valueType;
    
    protected ModelMapType(ModelFactory modelFactory, long uniqueId, ModelType<?> valueType) {
        super(modelFactory, uniqueId);
        this._valueType = valueType;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
    
    public ModelType<?> getValueType() {
        return _valueType;
    }

    public ModelMapType setValueType(ModelType<?> valueType) {
        this._valueType = valueType;
        return this;
    }
    
    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }
    
    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();
        pv.append(pad + "mapType:\n");
        // The common type fields print first, then the value type prints itself one level deeper
        // through the visitor, so the value type must be set before printing.
        super.print(pv);
        pv.increaseIndent();
        _valueType.accept(pv);
        pv.decreaseIndent();
    }
    
    @Override
    ModelMapType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        // A fixed name that does not depend on the value type.
        return "map";
    }
}
