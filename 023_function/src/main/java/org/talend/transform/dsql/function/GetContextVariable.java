/*
 * Implements a one-argument function that reads a context variable from the interpreter's global
 * variables. The argument is evaluated through the visitor, and only a string value is used as the
 * variable name.
 */
package org.talend.transform.dsql.function;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.impl.MqlSchemaConstants;

public class GetContextVariable extends AbstractExprLangFunction implements QueryLangFunction {

    private static final String FUNCTION_NAME = "getContextVariable";

    /**
     * TDM function
     */
    public GetContextVariable() {
        super(FUNCTION_NAME, RESULT_STRING_CLASS, 1, new String[] { "string" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.getMessage("TDMFunction.description.getContextVariable");
    }

    @Override
    public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
        checkNbrOfArguments(argNodes, 1);
        ELNode argNode = argNodes[0];
        // getValue keeps the raw evaluated object, so a non-string value can be detected rather
        // than converted to text.
        Object value = argNode.accept(evalVisitor).getValue();
        // Numbers, null and other non-string values return null without any lookup.
        if (value instanceof String) {
            // context variables are looked up under the "$context_" prefix
            String key = "$context_" + value;
            // Example: the argument "env" is looked up under the key "$context_env".
            return context.getGlobalVariableValue(key);
        } else
            return null;
    }

    @Override
    public boolean isAggregation(ELNode... args) {
        return false;
    }

    @Override
    public boolean needExtendedCall(ELNode... args) {
        // Returning true routes calls through extendedCall, which has the context that holds the
        // global variables.
        return true;
    }

    @Override
    public MqlSchema getResultSchema(MqlSchema... args) {
        return MqlSchemaConstants.STRING_SCHEMA;
    }

    @Override
    public Object call(Object... args) throws ExprLangFunctionException {
        throw new UnsupportedOperationException();
    }

}
