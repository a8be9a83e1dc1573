/*
 * Answers the editor's questions about functions by looking them up in an expression-language
 * context fetched once at construction. It converts function result types into DSQLMapElem values
 * built with the factory of the map reached through the given DsqlMapApi. For query-language
 * functions whose result schema depends on their arguments, the argument elems are turned into
 * MqlSchema values and passed to the function, and the returned schema is converted back. When no
 * usable schema comes out, a string elem is returned instead. After dispose both fields are null,
 * so later calls fail.
 */
package org.talend.transform.dsql.map.editor.functions;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.api.ExprValueType;
import org.talend.maplang.el.interpreter.impl.function.JavaFunction;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.interpreter.function.QueryLangFunctionException;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.transform.dsql.map.editor.DSLContextProvider;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.schema.DsqlMapElemToMqlSchemaGenerator;
import org.talend.transform.dsql.map.editor.schema.MqlSchemaToDsqlMapElemGenerator;
import org.talend.transform.dsql.map.editor.utils.DsqlMapElemUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;

public class DsqlFunctionsImpl implements DsqlFunctions {

    private DsqlMapApi dsqlMapApi;
    private ExprLangContext exprLangContext;

    public DsqlFunctionsImpl(final DsqlMapApi dsqlMapApi) {
        super();
        this.dsqlMapApi = dsqlMapApi;
        this.exprLangContext = DSLContextProvider.getDselContext();
    }

    /**
     * The factory is read from the current map on every call; once dispose has cleared the API,
     * this throws DsqlMapEditorException.
     */
    private DSQLMapElemFactory getFactory() {
        if (dsqlMapApi == null) {
            throw new DsqlMapEditorException(Messages.getMessage("DsqlFunctions.getDSQLMapElemFactoryFailed"));
        }
        return dsqlMapApi.getDsqlMap().getFactory();
    }

    @Override
    public boolean isFunction(final String functionName) {
        // Scans every function and compares lowercased names, so "Upper" matches "upper"; a null
        // name throws NullPointerException.
        return exprLangContext.getFunctions().values().stream().anyMatch(f -> f.getName().toLowerCase().equals(functionName.toLowerCase()));
    }

    @Override
    public boolean isAggregationFunction(final ELNode functionNode) {
        String functionName = functionNode.getImage();
        // Only name-matched QueryLangFunctions are asked, with the node's children passed as the
        // argument nodes; an unknown name or a non-query function yields false.
        return exprLangContext.getFunctions().values().stream()
                .filter(function -> function.getName().toLowerCase().equals(functionName.toLowerCase()))
                .filter(function -> (function instanceof QueryLangFunction))
                .anyMatch(function -> ((QueryLangFunction) function).isAggregation((ELNode[]) functionNode.getChildren().toArray(new ELNode[functionNode.getChildren().size()])));
    }

    @Override
    public ExprLangFunction getFunction(final String functionName) {
        // Unlike isFunction, this matches map keys rather than each function's name, using the
        // lowercased name as the key.
        return exprLangContext.getFunctions().get(functionName.toLowerCase());
    }

    @Override
    public DSQLMapElem getFunctionReturnedType(final ExprLangFunction function) {
        if (function.isSingleClassResult()) {
            Class<?> resultClass = function.getResultClass();
            ExprValueType exprValueType = ExprValueType.getType(resultClass);
            return DsqlMapElemUtils.get(getFactory(), exprValueType);
        }
        // Result classes that ExprValueType cannot map (getType returns null) are dropped, and the
        // remaining types are handed over together as one array.
        Class<?>[] resultClasses = function.getResultClasses();
        List<ExprValueType> returnedTypes = new ArrayList<>();
        for (Class<?> resultClass : resultClasses) {
            ExprValueType exprValueType = ExprValueType.getType(resultClass);
            if (exprValueType != null) {
                returnedTypes.add(exprValueType);
            }
        }
        return DsqlMapElemUtils.get(getFactory(), returnedTypes.toArray(new ExprValueType[returnedTypes.size()]));
    }

    @Override
    public DSQLMapElem getFunctionReturnedType(final QueryLangFunction function, final DSQLMapElem[] argTypes, final ELNode[] argNodes) {
        MqlSchema[] argSchemas = null;
        // Argument schemas are built only when the result depends on them; the array is sized by
        // argNodes, so argTypes must have at least as many entries.
        if (!function.isResultSchemaConstant()) {
            DsqlMapElemToMqlSchemaGenerator mqlSchemaBuilder = new DsqlMapElemToMqlSchemaGenerator(getFactory());
            argSchemas = new MqlSchema[argNodes.length];
            for (int i = 0; i < argSchemas.length; i++) {
                // A single unknown argument type discards all the schemas; for example, types
                // [string, null] leave argSchemas null, so the result falls back to string.
                if (argTypes[i] == null) {
                    argSchemas = null;
                    break;
                }
                argSchemas[i] = mqlSchemaBuilder.getMqlSchema(argTypes[i]);
            }
        }
        if (argSchemas != null) {
            if (!function.isResultSchemaConstant()) {
                // With fewer schemas than the default argument count, for example 1 where 2 are
                // expected, the function is not asked and string is returned.
                int defaultNbrOfArguments = function.getDefaultNbrOfArguments();
                if (argSchemas.length < defaultNbrOfArguments) {
                    // There is not enough arguments
                    argSchemas = null;
                }
            }
        }
        MqlSchema resultSchema = null;
        // Constant-schema functions are called with argSchemas null, because the schemas are never
        // built in that case; a QueryLangFunctionException is treated as if there were no result.
        if (function.isResultSchemaConstant() || argSchemas != null) {
            try {
                resultSchema = function.getResultSchema(argSchemas);
            } catch (QueryLangFunctionException e) {
                resultSchema = null;
            }
        }
        if (resultSchema != null) {
            // A schema of unknown type is reported as string rather than unknown.
            if (resultSchema.getSchemaType().isUnknown()) {
                // Instead of unknown
                return getFactory().mapString();
            }
            MqlSchemaToDsqlMapElemGenerator dsqlMapElemGenerator = new MqlSchemaToDsqlMapElemGenerator(getFactory());
            return dsqlMapElemGenerator.getDsqlMapElem(resultSchema);
        }
        // Instead of empty node marked unknown
        return getFactory().mapString();
    }

    @Override
    public boolean isJavaCall(final String name) {
        return JavaFunction.isJavaCall(name);
    }

    @Override
    public boolean isJavaNew(final String name) {
        return JavaFunction.isJavaNew(name);
    }

    /**
     * @param method
     * @return null, not yet implemented.
     */
    @Override
    public DSQLMapElem getJavaFunctionReturnedType(final String method) {
        return null;
    }

    @Override
    public void dispose() {
        // After this, getFactory throws DsqlMapEditorException and the context lookups throw
        // NullPointerException, so the object must not be used again.
        exprLangContext = null;
        dsqlMapApi = null;
    }

}
