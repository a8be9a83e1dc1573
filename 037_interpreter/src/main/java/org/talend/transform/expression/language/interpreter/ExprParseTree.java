package org.talend.transform.expression.language.interpreter;

import org.talend.transform.expression.language.ExprModelVisitor;
import org.talend.transform.expression.language.Node;

/**
 * Holder for the parsed model of an expression.
 * Visitors such as ExprEvalVisitor may be passed here to act upon the model.
 */
public class ExprParseTree {

    private Node model;

    public ExprParseTree(Node model) {
        this.model = model;
    }

    public AvroExprValue visit(ExprModelVisitor<AvroExprValue> visitor) {
        return model.accept(visitor);
    }

    public String toReadableString() {
        StringBuilder buf = new StringBuilder();
        model.exportAsReadableString(buf);
        return buf.toString();
    }

    @Override
    public String toString() {
        return model.toString();
    }

}
