/*
 * Resolves a key against an external map nested inside the map execution properties. extendedCall
 * evaluates the single argument, fetches the map through the static getExternalMap helper and
 * returns the matching value. The helper works through two levels: first the execution-property
 * map in the context's additional properties, then the external map stored inside it. At whichever
 * level a map is absent, it raises a localized error that names the missing key, so no lookup runs
 * without a map.
 */
package org.talend.transform.dsql.function;

import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.impl.MqlSchemaConstants;

/**
 * TDM Special Function: looking up a code in an external map. The map is provided in the map execution properties:
 *
 * <pre>
 * - Map key is 'org.talend.transform.externalmap'
 * - key: key to find
 * - return: the map value if the key is found, null otherwise.
 * </pre>
 *
 */
public class GetValueFromExternalMap extends AbstractExprLangFunction implements QueryLangFunction {

    private static final String FUNCTION_NAME = "getValueFromExternalMap";

    /**
     * tdm function
     */
    public GetValueFromExternalMap() {
        super(FUNCTION_NAME, RESULT_STRING_CLASS, 1, new String[] { "string" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.getMessage("TDMFunction.description.getValueFromExternalMap");
    }

    @Override
    public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
        checkNbrOfArguments(argNodes, 1);
        ELNode argNode = argNodes[0];
        // The key keeps its evaluated type and must equal a stored key: an Integer 5 does not
        // equal the String "5", so it finds nothing under that key.
        Object key = argNode.accept(evalVisitor).getValue();
        Map<String, Object> externalMap = getExternalMap(context);
        // Returns null when the key is absent; a found value is returned as it is, not converted
        // to string.
        return externalMap.get(key);
    }

    /**
     * Helper - get the external map from the map execution properties
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getExternalMap(MqlInterpreterContext context) {
        // Because the helper is static, it needs only the context and no function instance.
        Map<String, Object> executionProperties =
                (Map<String, Object>) context.getAdditionalProperties().getProperty("org.talend.transform.runtime.execution.properties");

        if (executionProperties == null) {
            // The missing property key is passed as the message argument, so the error names what
            // must be set.
            throw new ExprLangFunctionException(Messages.getMessage(
                    "TDMFunction.error.getValueFromExternalMap.noexecutionproperties",
                    "org.talend.transform.runtime.execution.properties"));
        }

        // get the external map
        Object externalMap = executionProperties.get("org.talend.transform.externalmap");
        if (externalMap == null) {
            // Same pattern one level down: the message names the external-map key that is missing
            // from the execution properties.
            throw new ExprLangFunctionException(Messages.getMessage(
                    "TDMFunction.error.getValueFromExternalMap.noexternalmap", "org.talend.transform.externalmap"));
        }

        return (Map<String, Object>) externalMap;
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
