/*
 * Implements a one-argument function that returns one named entry of the map execution properties
 * stored in the interpreter context's additional properties. extendedCall reads the name and
 * fetches the property map through getExecutionProperties. It fails with a localized error when no
 * map is present. Otherwise it returns the entry, which is null for a name the map does not
 * contain.
 */
package org.talend.transform.dsql.function;

import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlAdditionalProperties;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.impl.MqlSchemaConstants;

public class GetMapProperty extends AbstractExprLangFunction implements QueryLangFunction {

    private static final String FUNCTION_NAME = "getMapProperty";

    /**
     * TDM function
     */
    public GetMapProperty() {
        super(FUNCTION_NAME, RESULT_STRING_CLASS, 1, new String[] { "string" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.getMessage("TDMFunction.description.getMapProperty");
    }

    @Override
    public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
        checkNbrOfArguments(argNodes, 1);
        ELNode argNode = argNodes[0];
        // The name is taken through stringValue, so the lookup key is text.
        String ptyName = argNode.accept(evalVisitor).stringValue();
        Map<String, Object> executionProperties = getExecutionProperties(context);
        // getExecutionProperties does not check for null itself, so a missing property map is
        // reported here.
        if (executionProperties == null) {
            throw new ExprLangFunctionException(Messages.getMessage("TDMFunction.error.getMapProperty.noexecutionproperties"));
        }
        // The stored object is returned as it is, without conversion to string, although the
        // result schema is string.
        return executionProperties.get(ptyName);
    }

    /**
     * Helper - get Map execution properties
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getExecutionProperties(MqlInterpreterContext context) {
        MqlAdditionalProperties props = context.getAdditionalProperties();
        // This is the same key the DatabaseLookup helper reads.
        return (Map<String, Object>) props.getProperty("org.talend.transform.runtime.execution.properties");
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
    public Object call(Object... args) throws ExprLangFunctionException {
        throw new UnsupportedOperationException();
    }

}
