package org.talend.transform.dsql.function;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.impl.MqlSchemaConstants;

public class PutValueToExternalMap extends AbstractExprLangFunction implements QueryLangFunction {

    private static final String FUNCTION_NAME = "putValueToExternalMap";

    public PutValueToExternalMap() {
        // Declares exactly two arguments: a string key and a value of any type.
        super(FUNCTION_NAME, RESULT_STRING_CLASS, 2, new String[] {"string", "any"});
    }

    @Override
    public String getDescription() {
        return Messages.getMessage("TDMFunction.description.putValueToExternalMap");
    }

    /**
     *
     * @param interpreterContext Interpreter context can be extended with implementation specifics.
     * @param evalVisitor Used to evaluate arguments.
     * @param argNodes The expression to compute the value for each argument (can be constant, XPATH, sub-function...
     * @return The value previously stored in the external map under the given key.
     */
    @Override
    public Object extendedCall(MqlInterpreterContext interpreterContext, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
        checkNbrOfArguments(argNodes, 2);
        Object key = argNodes[0].accept(evalVisitor).getValue();
        Object value = argNodes[1].accept(evalVisitor).getValue();
        // The key is evaluated before the value. A key that is not a String fails this cast with a
        // ClassCastException. The result is whatever the map held under the key before, so the
        // first put of a key yields null.
        return GetValueFromExternalMap.getExternalMap(interpreterContext).put((String) key, value);
    }

    @Override
    public Object call(Object... objects) throws ExprLangFunctionException {
        // This is never the entry point. needExtendedCall always returns true, so evaluation goes
        // through extendedCall, which needs the interpreter context to reach the external map.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAggregation(ELNode... argNodes) {
        return false;
    }

    @Override
    public boolean needExtendedCall(ELNode... argNodes) {
        return true;
    }

    @Override
    public MqlSchema getResultSchema(MqlSchema... argSchemas) {
        return MqlSchemaConstants.STRING_SCHEMA;
    }
}
