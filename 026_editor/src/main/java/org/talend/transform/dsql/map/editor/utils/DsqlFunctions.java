/*
 * Bridges the expression-language function registry and the DSQL map model. It looks functions up
 * by name in the ExprLangContext taken once at construction, and turns their result classes or MQL
 * result schemas into DSQLMapElem types built with the editor's DSQLMap factory. It also maps a
 * DSQLMapElem to the set of argument type names used by functions, and static helpers expose a
 * function's argument types and arity. Methods that build elements need a non-null editor,
 * otherwise getFactory throws DsqlMapEditorException.
 */
package org.talend.transform.dsql.map.editor.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.api.ExprValueType;
import org.talend.maplang.el.interpreter.impl.function.JavaFunction;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.ExprLangContextProvider;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapSymbolType;

public class DsqlFunctions {

    private DsqlMapEditorApi editor;

    private ExprLangContext exprLangContext;

    public final static String VOID = "void"; //$NON-NLS-1$

    public DsqlFunctions(DsqlMapEditorApi editor) {
        this.editor = editor;
        // The function registry is read once here and then queried by isFunction and getFunction.
        this.exprLangContext = ExprLangContextProvider.get();
    }

    private DSQLMapElemFactory getFactory() {
        // check if the factory can be return
        if (editor == null) {
            // Without an editor there is no DSQL map to take a factory from, so any call that
            // builds an element fails here with an unchecked exception.
            throw new DsqlMapEditorException(Messages.getMessage("DsqlFunctions.getDSQLMapElemFactoryFailed"));
        }
        return editor.getDsqlMap().getFactory();
    }

    public static String[] getArgsTypes(ExprLangFunction function, int nbrOfArgs) {
        return function.getArgumentsTypes(nbrOfArgs);
    }

    public static int[] getNbrOfArgs(ExprLangFunction function) {
        return function.getVersions();
    }

    public static int getMinNbrOfArgs(ExprLangFunction function) {
        return function.getDefaultNbrOfArguments();
    }

    public boolean isFunction(String functionName) {
        // Compares lower-cased names over all registered functions, so "UPPER" and "upper" both
        // match; getFunction instead uses the lower-cased name as a map key.
        return exprLangContext.getFunctions().values().stream()
                .anyMatch(f -> f.getName().toLowerCase().equals(functionName.toLowerCase()));
    }

    public ExprLangFunction getFunction(String functionName) {
        return exprLangContext.getFunctions().get(functionName.toLowerCase());
    }

    /**
     * Interpretation of the function returned type
     * 
     * @param function
     *                     an {@link ExprLangFunction}
     * @return a {@link DSQLMapElem} interpretation
     */
    public DSQLMapElem getFunctionReturnedType(ExprLangFunction function) {
        // A single result class gives one element type; otherwise the mappable classes are
        // combined into one element by DsqlMapElemUtils.get.
        if (function.isSingleClassResult()) {
            // retrieve the java class of the returned object
            Class<?> resultClass = function.getResultClass();
            ExprValueType exprValueType = ExprValueType.getType(resultClass);
            return DsqlMapElemUtils.get(getFactory(), exprValueType);
        } else {
            Class[] resultClasses = function.getResultClasses();
            // prepare a list of ExprValueType
            List<ExprValueType> returnedTypes = new ArrayList<>();
            for (Class<?> resultClass : resultClasses) {
                ExprValueType exprValueType = ExprValueType.getType(resultClass);
                // skip classes without a matching expression type
                if (exprValueType != null) {
                    returnedTypes.add(exprValueType);
                }
            }
            // Classes with no ExprValueType are dropped, so three result classes with one unmapped
            // give a two-entry array, and the array may be empty.
            return DsqlMapElemUtils.get(getFactory(), returnedTypes.toArray(new ExprValueType[returnedTypes.size()]));
        }
    }

    public DSQLMapElem getFunctionReturnedType(QueryLangFunction function, DSQLMapElem[] argTypes, ELNode[] argNodes) {
        // provide an array of Mql schema corresponding to the arguments
        MqlSchema[] argSchemas = null;

        // check whether we need to build the args schemas
        if (!function.isResultSchemaConstant()) {

            // ready to generate the MQL Schema
            DsqlMapElemToMqlSchemaGenerator mqlSchemaBuilder = new DsqlMapElemToMqlSchemaGenerator(getFactory());

            // Argument schemas are built only when the result schema depends on them, and a
            // constant-schema function receives null instead. The loop length comes from argNodes
            // while it reads argTypes, so argTypes must be at least as long.
            argSchemas = new MqlSchema[argNodes.length];
            for (int i = 0; i < argSchemas.length; i++) {
                argSchemas[i] = mqlSchemaBuilder.getMqlSchema(argTypes[i]);
            }
        }

        MqlSchema resultSchema = function.getResultSchema(argSchemas);

        if (resultSchema != null) {
            // convert the result schema back into a DSQL Map element
            MqlSchemaToDsqlMapElemGenerator dsqlMapElemGenerator = new MqlSchemaToDsqlMapElemGenerator(getFactory());
            return dsqlMapElemGenerator.getDsqlMapElem(resultSchema);
        } else {
            // When the function gives no result schema, no element type is produced and the caller
            // gets null.
            return null;
        }
    }

    public boolean isJavaCall(String name) {
        return JavaFunction.isJavaCall(name);
    }

    public boolean isJavaNew(String name) {
        return JavaFunction.isJavaNew(name);
    }

    public DSQLMapElem getJavaFunctionReturnedType(String name) {
        // the returned type of java functions is not resolved
        return null;
    }

    /**
     * Maps an element to the argument type names it can satisfy: containers give record, array or
     * map, and scalars give string, boolean, number, bytes, datetime, date or time. A CHOICE gives
     * the union of its alternatives' sets by recursion, so a choice of INT and STRING yields
     * {number, string}.
     */
    public static Set<String> convertToArgType(DSQLMapElem dsqlElem) {
        Set<String> argTypes = new HashSet<>();
        DSQLMapElemType elemType = dsqlElem.getElemType();
        switch (elemType) {
        case RECORD:
            argTypes.add("record");
            break;
        case ARRAY:
            argTypes.add("array");
            break;
        case CHOICE:
            DSQLMapChoice choice = (DSQLMapChoice) dsqlElem;
            // Nested choices are flattened by the recursion, and duplicate names collapse in the
            // HashSet.
            for (DSQLMapElem alter : choice.getAlternatives()) {
                argTypes.addAll(convertToArgType(alter));
            }
            break;
        case MAP:
        case MAP_ENTRY:
            argTypes.add("map");
            break;
        case ENUM:

            // An enum defaults to string; only a boolean or one of the listed numeric symbol types
            // changes it.
            String argType = "string";
            DSQLMapSymbolType type = ((DSQLMapEnum) dsqlElem).getSymbolType();
            switch (type) {
            case BOOLEAN:
                argType = "boolean";
                break;
            case SHORT:
            case USHORT:
            case INT:
            case UINT:
            case LONG:
            case DECIMAL:
            case NUMBER:
                argType = "number";
                break;
            default:
                break;

            }

            argTypes.add(argType);
            break;
        case STRING:
            argTypes.add("string");
            break;
        case BOOLEAN:
            argTypes.add("boolean");
            break;
        case LONG:
        case INT:
        case SHORT:
        case UINT:
        case USHORT:
        case FLOAT:
        case DOUBLE:
        // Floating, decimal and duration element types all collapse to number.
        case DECIMAL:
        case DURATION:
            argTypes.add("number");
            break;
        // Single bytes are grouped with binary as bytes.
        case BYTE:
        case UBYTE:
        case BINARY:
            argTypes.add("bytes");
            break;
        case DATE_TIME:
            argTypes.add("datetime");
            break;
        case DATE:
            argTypes.add("date");
            break;
        case TIME:
            argTypes.add("time");
            break;
        default:
            // Element types not listed give an empty set rather than an error.
            return argTypes;
        }

        return argTypes;
    }

}
