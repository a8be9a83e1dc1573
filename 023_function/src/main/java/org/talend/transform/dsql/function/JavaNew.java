/*
 * Declares the signature of the "java:new" query-language function: its name, a string result
 * schema, and argument typing in which the first argument must be a string and any further
 * arguments may be of any type. isSupportedArgumentType applies the rule per position, and
 * getArgumentsTypes builds the full type list for a given argument count.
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
public class JavaNew extends AbstractExprLangFunction implements QueryLangFunction {

    private static final String FUNCTION_NAME = "java:new";

    /**
     * tdm function
     */
    public JavaNew() {
        // The base signature is a single string argument; extra arguments are typed by
        // getArgumentsTypes.
        super(FUNCTION_NAME, RESULT_STRING_CLASS, 1, new String[] { "string" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.getMessage("TDMFunction.description.javaNew");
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
        if (argumentPosition == 0) {
            // Only position 0 is restricted to a string type; every later position accepts any
            // type.
            return isOneOfArgTypes(argType, "string");
        }
        return true;

    }

    /**
     * Return the arguments' types
     */
    @Override
    public String[] getArgumentsTypes(int nbrOfArgs) {
        // Counts of zero or below are rejected before the array is created, so types[0] below
        // always exists.
        if (nbrOfArgs < 1) {
            throw new ExprLangFunctionException(Messages.getMessage("ExprLangFunction.invalidMinimalNbrOfArguments", getName(),
                    1));
        }

        // first arg is a string, the others any
        String[] types = new String[nbrOfArgs];
        // For 3 arguments the result is ["string", "any", "any"]; for 1 argument it is ["string"].
        types[0] = "string";

        // With one argument the loop is skipped, and the array holding only "string" is returned.
        if (nbrOfArgs > 1) {
            for (int i = 1; i < nbrOfArgs; i++) {
                types[i] = "any";
            }
            return types;
        }
        return types;
    }

    @Override
    public Object call(Object... args) throws ExprLangFunctionException {
        throw new UnsupportedOperationException();
    }

}
