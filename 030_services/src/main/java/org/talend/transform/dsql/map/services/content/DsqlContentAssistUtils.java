/*
 * Builds the labels, type names and keyword descriptions shown in DSQL content assist. Argument
 * counts and type names come from DsqlFunctions. getFunctionFullLabel assembles a signature from
 * those type names. getResultType turns the same type names into MqlSchema arguments through
 * convertType, so that a QueryLangFunction can compute its result schema, which toString then
 * names.
 */
package org.talend.transform.dsql.map.services.content;

import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.api.ExprValueType;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.interpreter.impl.schema.ArrayMqlSchema;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaConstants;
import org.talend.maplang.mql.interpreter.impl.schema.RecordMqlSchema;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.functions.DsqlFunctions;

/**
 * Utilities to help generation and filtering in Dsql content-assist
 */
public class DsqlContentAssistUtils {

    /** Wrapper that gives the possible numbers of arguments of a function */
    public static int[] getArgsNbrs(ExprLangFunction function) {
        return DsqlFunctions.getNbrOfArgs(function);
    }

    /** Wrapper that gives the argument types of a function for a given number of arguments */
    public static String[] getArgsTypes(ExprLangFunction function,
            int nbrOfArgs) {
        return DsqlFunctions.getArgsTypes(function, nbrOfArgs);
    }

    /**
     * Converts each type name for the chosen arity into a schema. It returns null, not an empty
     * array, when no types exist, and that null makes getResultType fall back to the function's
     * result class.
     */
    public static MqlSchema[] getArgsSchema(ExprLangFunction function,
            int nbrOfArgs) {
        String[] types = getArgsTypes(function, nbrOfArgs);
        if ((types != null) && (types.length > 0)) {
            MqlSchema[] schemas = new MqlSchema[types.length];
            for (int i = 0; i < types.length; i++) {
                schemas[i] = convertType(types[i]);
            }
            return schemas;
        }
        return null;
    }

    /**
     * Maps a type name to a representative schema used to query result schemas. "number" yields a
     * new decimal schema on each call, array and record build new schemas, and any unlisted name
     * gives NULL_SCHEMA.
     */
    protected static MqlSchema convertType(String type) {
        switch (type) {
        case "string":
            return MqlSchemaConstants.STRING_SCHEMA;
        case "number":
            return MqlSchemaConstants.createDecimalSchema();
        case "date":
            return MqlSchemaConstants.DATE_SCHEMA;
        case "time":
            return MqlSchemaConstants.TIME_SCHEMA;
        case "datetime":
            return MqlSchemaConstants.DATETIME_SCHEMA;
        case "array":
            ArrayMqlSchema arraySchema = new ArrayMqlSchema();
            arraySchema.setItemSchema(MqlSchemaConstants.CHOICE_OF_ALL_PRIMITIVES);
            return arraySchema;
        case "record":
            // The record schema holds a single string field named field.
            RecordMqlSchema recordSchema = new RecordMqlSchema();
            recordSchema.addField("field", MqlSchemaConstants.STRING_SCHEMA);
            return recordSchema;
        case "any":
            return MqlSchemaConstants.CHOICE_OF_ALL_PRIMITIVES;
        }
        return MqlSchemaConstants.NULL_SCHEMA;
    }

    /**
     * Produces name(p1,p2). With withParams false the separators remain, so two parameters give
     * name(,), while no parameters give name().
     */
    public static String getParamExprFullLabel(DSQLParamExprDefinition paramExprDef, boolean withParams) {
        StringBuilder buf = new StringBuilder();
        // signature
        buf.append(paramExprDef.getName());
        buf.append("("); //$NON-NLS-1$
        if (paramExprDef.hasParameters()) {
            String[] params = paramExprDef.getParametersAsArray();
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    buf.append(","); //$NON-NLS-1$
                }
                if (withParams) {
                    buf.append(params[i]);
                }
            }
        }
        buf.append(")"); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * Build a complete label ({@code function(number,number) : string})
     * 
     *
     */
    public static String getFunctionFullLabel(ExprLangFunction function, int nbrOfArgs, boolean withArgType,
            boolean withResultType) {
        // Types for the chosen arity. With withArgType false only commas are written, so a
        // two-argument function f gives f(,).
        String[] args = getArgsTypes(function, nbrOfArgs);

        StringBuilder buf = new StringBuilder();
        // signature
        buf.append(function.getName());
        buf.append("("); //$NON-NLS-1$
        // A nbrOfArgs of zero gives empty parentheses even when args is non-null.
        if ((args != null) && (nbrOfArgs > 0)) {
            boolean first = true;
            for (String arg : args) {
                if (!first) {
                    buf.append(","); //$NON-NLS-1$
                }
                if (withArgType) {
                    buf.append(arg);
                }
                first = false;
            }
        }
        buf.append(")"); //$NON-NLS-1$
        // Appends the result type after a colon, as in f(number,number) : number, with the part
        // after the colon coming from getResultType.
        if (withResultType) {
            buf.append(" : "); //$NON-NLS-1$
            buf.append(getResultType(function, nbrOfArgs));
        }

        return buf.toString();
    }

    /**
     * Prefers the schema-based answer, which is used only for a QueryLangFunction that has
     * argument types at this arity. Otherwise it names the declared result class, or the first of
     * getResultClasses, and returns "void" when neither yields a class.
     */
    protected static String getResultType(ExprLangFunction function, int nbrOfArgs) {
        // check special interface for accurate info
        if (function instanceof QueryLangFunction) {
            QueryLangFunction dsqlFunction = (QueryLangFunction) function;
            MqlSchema[] argsSchema = getArgsSchema(function, nbrOfArgs);
            if (argsSchema != null) {
                MqlSchema resultSchema = dsqlFunction.getResultSchema(argsSchema);
                return toString(resultSchema);
            }
        }
        // fall-back on the result class
        Class<?> resultClass = function.getResultClass();
        if (resultClass == null) {
            Class<?>[] resultClasses = function.getResultClasses();
            if (resultClasses.length > 0) {
                resultClass = resultClasses[0];
            }
        }
        return resultClass != null ? toString(resultClass) : "void"; //$NON-NLS-1$
    }

    /**
     * Collapses BIGDECIMAL, INTEGER, LONG, FLOAT and DOUBLE to "number" so that class-based labels
     * match schema-based names; other types use their lower-cased enum name.
     */
    protected static String toString(Class<?> resultClass) {
        ExprValueType valueType = ExprValueType.getType(resultClass);
        switch (valueType) {
        case BIGDECIMAL:
        case INTEGER:
        case LONG:
        case FLOAT:
        case DOUBLE:
            return "number";
        default:
            return valueType.toString().toLowerCase();
        }
    }

    /**
     * The identity check for CHOICE_OF_NUMERICS must come before the generic CHOICE test, or
     * numeric choices would print as any.
     */
    protected static String toString(MqlSchema schema) {
        // numeric choice
        if (schema == MqlSchemaConstants.CHOICE_OF_NUMERICS) {
            return "number"; //$NON-NLS-1$
        }
        // any
        if (schema.getSchemaType() == MqlSchema.SchemaType.CHOICE) {
            return "any"; //$NON-NLS-1$
        }
        // array or map
        if (schema.getSchemaType() == MqlSchema.SchemaType.ARRAY) {
            // Arrays flagged as map entries are named map; all other arrays are named array.
            ArrayMqlSchema arraySchema = (ArrayMqlSchema) schema;
            return arraySchema.isMapEntries() ? "map" : "array"; //$NON-NLS-1$
        }
        // default
        return schema.getSchemaType().toString().toLowerCase();
    }

    public static String getKeywordDescription(String keyword) {
        // "DISTINCT" -> "distinct"
        // "GROUP BY" -> "group_by"
        String key = keyword.replace(' ', '_').toLowerCase();
        // The message id is the prefix plus the normalized keyword, so "GROUP BY" looks up
        // DsqlContentAssist.description.group_by through Messages.
        String msgId = new StringBuilder()
                .append("DsqlContentAssist.description.") //$NON-NLS-1$
                .append(key)
                .toString();
        return Messages.getMessage(msgId);
    }
}
