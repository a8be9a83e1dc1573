/*
 * Declares the signature of the "java:call" query-language function: its name, a string result
 * schema, and argument typing in which the second argument must be a string and all others may be
 * of any type. isSupportedArgumentType applies this rule per position, and getArgumentsTypes
 * builds the type list for a given argument count using the same rule.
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

/**
 * TDM Special Function
 * 
 */
public class JavaCall extends AbstractExprLangFunction implements QueryLangFunction {

    private static final String FUNCTION_NAME = "java:call";

    /**
     * tdm function
     */
    public JavaCall() {
        // The base signature has two arguments: one of any type, followed by a string.
        super(FUNCTION_NAME, RESULT_STRING_CLASS, 2, new String[] { "any", "string" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.getMessage("TDMFunction.description.javaCall");
    }

    @Override
    public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAggregation(ELNode... args) {
        return false;
    }

    @Override
    public boolean needExtendedCall(ELNode... args) {
        return true;
    }

    @Override
    public MqlSchema getResultSchema(MqlSchema... args) {
        return MqlSchemaConstants.STRING_SCHEMA;
    }

    @Override
    public boolean isSupportedArgumentType(final int argumentNumber, final int argumentPosition, final String argType) {
        if (argumentPosition == 1) {
            // Only position 1 is restricted; every other position, including position 0, accepts
            // any type.
            return isOneOfArgTypes(argType, "string");
        }
        return true;

    }

    /**
     * Return the arguments' types
     */
    @Override
    public String[] getArgumentsTypes(int nbrOfArgs) {
        if (nbrOfArgs < 2) {
            // Fewer than two arguments are rejected with a localized message that names the
            // function and the minimum count, 2.
            throw new ExprLangFunctionException(Messages.getMessage("ExprLangFunction.invalidMinimalNbrOfArguments", getName(),
                    2));
        }

        if (nbrOfArgs > 2) {
            // second arg is a string, the others any
            String[] types = new String[nbrOfArgs];
            for (int i = 0; i < nbrOfArgs; i++) {
                if (i == 1) {
                    types[i] = "string";
                } else {
                    types[i] = "any";
                }
            }
            return types;
        }
        // Exactly two arguments are answered by the base class implementation.
        return super.getArgumentsTypes(nbrOfArgs);
    }

    @Override
    public Object call(Object... args) throws ExprLangFunctionException {
        throw new UnsupportedOperationException();
    }

}
