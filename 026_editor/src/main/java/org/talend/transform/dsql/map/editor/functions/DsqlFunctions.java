package org.talend.transform.dsql.map.editor.functions;

import java.util.HashSet;
import java.util.Set;

import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapSymbolType;

/**
 * The object part of this class manage functions created using DSelect Lang functions.
 * 
 * The static part of this class gives information on functions and converts
 * <code>DSQLMapElem</code> to argument types.
 * 
 */
public interface DsqlFunctions {

    static final String VOID = "void"; //$NON-NLS-1$

    public static String[] getArgsTypes(ExprLangFunction function, int nbrOfArgs) {
        return function.getArgumentsTypes(nbrOfArgs);
    }

    /**
     * Each entry is one argument count the function accepts.
     */
    public static int[] getNbrOfArgs(ExprLangFunction function) {
        return function.getVersions();
    }

    /**
     * The function's default argument count is treated as its minimum. The implementation rejects
     * calls with fewer arguments.
     */
    public static int getMinNbrOfArgs(ExprLangFunction function) {
        return function.getDefaultNbrOfArguments();
    }

    /**
     * verified if a given name corresponds to a function of the context.
     * (casse insensitive).
     * 
     * @param functionName
     * @return boolean
     */
    public boolean isFunction(final String functionName);

    /**
     * if a function, verified if it is an aggregation function.
     * 
     * @param functionNode
     * @return boolean
     */
    public boolean isAggregationFunction(ELNode functionNode);

    /**
     * if exist, get a function in DSelectLang functions context wrapper.
     * 
     * @param functionName
     * @return ExprLangFunction
     */
    public ExprLangFunction getFunction(final String functionName);

    /**
     * Gives the output type of the function can return different values. In this case a choice of alternatives is returned.
     * 
     * @param function
     * @return DSQLMapElem
     */
    public DSQLMapElem getFunctionReturnedType(final ExprLangFunction function);

    /**
     * Gives the output type of the function. This is different to the previous one because QueryLangFunction can depend on
     * parameters type to define his output.
     * 
     * @param function
     * @param argTypes
     * @param argNodes
     * @return DSQLMapElem
     */
    public DSQLMapElem getFunctionReturnedType(final QueryLangFunction function, final DSQLMapElem[] argTypes,
            final ELNode[] argNodes);

    /**
     * Gives information by name if a function is java or not.
     * 
     * @param name
     * @return boolean
     */
    public boolean isJavaCall(final String name);

    /**
     * Gives information by name if a function is a java object creation or not.
     * 
     * @param name
     * @return boolean
     */
    public boolean isJavaNew(final String name);

    /**
     * Try to retrieve the output type from a Java function. That is not yet implemented.
     * 
     * @param method
     * @return DSQLMapElem
     */
    public DSQLMapElem getJavaFunctionReturnedType(final String method);

    /**
     * Convert a <code>DSQLMapElem</code> to argument Types as Strings.
     * 
     * @param dsqlElem
     * @return Set of argument types
     */
    static Set<String> convertToArgType(final DSQLMapElem dsqlElem) {
        // The result is a set, so element types that share a name collapse into one entry. For
        // example, a choice of INT and LONG gives {"number"}.
        Set<String> argTypes = new HashSet<>();
        DSQLMapElemType elemType = dsqlElem.getElemType();
        switch (elemType) {
        case ARRAY:
            argTypes.add("array");//$NON-NLS-1$
            break;
        // All binary and byte types map to the single name "bytes".
        case BINARY:
        case BYTE:
        case UBYTE:
            argTypes.add("bytes");//$NON-NLS-1$
            break;
        case BOOLEAN:
            argTypes.add("boolean");//$NON-NLS-1$
            break;
        // The recursion flattens nested choices. A choice with no alternatives adds nothing.
        case CHOICE:
            DSQLMapChoice choice = (DSQLMapChoice) dsqlElem;
            for (DSQLMapElem alter : choice.getAlternatives()) {
                argTypes.addAll(convertToArgType(alter));
            }
            break;
        case DATE:
            argTypes.add("date");//$NON-NLS-1$
            break;
        case DATE_TIME:
            argTypes.add("datetime");//$NON-NLS-1$
            break;
        case TIME:
            argTypes.add("time");//$NON-NLS-1$
            break;
        // Every numeric type, and DURATION too, maps to "number".
        case INT:
        case USHORT:
        case UINT:
        case LONG:
        case FLOAT:
        case DOUBLE:
        case SHORT:
        case DECIMAL:
        case DURATION:
            argTypes.add("number");//$NON-NLS-1$
            break;
        case ENUM:
            // An enum maps to "string" by default. Only boolean and the listed numeric symbol
            // types change that, and any other symbol type keeps "string".
            String argType = "string";//$NON-NLS-1$
            DSQLMapSymbolType type = ((DSQLMapEnum) dsqlElem).getSymbolType();
            switch (type) {
            case BOOLEAN:
                argType = "boolean";//$NON-NLS-1$
                break;
            case SHORT:
            case USHORT:
            case INT:
            case UINT:
            case LONG:
            case DECIMAL:
            case NUMBER:
                argType = "number";//$NON-NLS-1$
                break;
            default:
                break;
            }
            argTypes.add(argType);
            break;
        case STRING:
            argTypes.add("string");//$NON-NLS-1$
            break;
        case MAP_ENTRY:
        case MAP:
            argTypes.add("map");//$NON-NLS-1$
            break;
        case RECORD:
            argTypes.add("record");//$NON-NLS-1$
            break;
        // Unlisted element types add nothing, so the returned set can be empty.
        default:
            break;
        }
        return argTypes;
    }

    void dispose();
}
