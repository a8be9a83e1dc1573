/*
 * Implements an expression-language function that runs a parameterized SQL select against an
 * external database and returns one string. The interpreter calls extendedCall with unevaluated
 * argument nodes. That method evaluates the database id and the select text, then turns each
 * further argument into a string value and a JDBC type code from toSqlType. It hands both parallel
 * lists to the MapExecutionDatabase held in the interpreter context's additional properties.
 * Subclasses reuse the protected constructor, toSqlType and the two context helpers to build their
 * update variants.
 */
package org.talend.transform.dsql.function;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlAdditionalProperties;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.impl.MqlSchemaConstants;
import org.talend.transform.runtime.base.map.executor.MapExecutionDatabase;

public class DatabaseLookup extends AbstractExprLangFunction implements QueryLangFunction {

    final static String FUNCTION_NAME = "databaseLookup";

    /**
     * Tdm function
     */
    public DatabaseLookup() {
        // Declares two leading string arguments, the database id and the select text;
        // isSupportedArgumentType and getArgumentsTypes accept further arguments of any type as
        // select parameters.
        super(FUNCTION_NAME, RESULT_STRING_CLASS, 2, new String[] { "string", "string" });
    }

    /**
     * Utility constructor for subclasses
     */
    protected DatabaseLookup(String functionName, int argNumber, String... argumentsTypes) {
        super(functionName, RESULT_STRING_CLASS, argNumber, argumentsTypes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.getMessage("TDMFunction.description.databaseLookup");
    }

    @Override
    public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
        // Only a lower bound is checked, so any number of trailing parameter arguments is allowed.
        checkMinimalNbrOfArguments(argNodes, 2);
        // first arg is the external DB id
        ELNode databaseArg = argNodes[0];
        String databaseId = databaseArg.accept(evalVisitor).stringValue();
        // second arg is the SELECT
        ELNode sqlSelectArg = argNodes[1];
        String sqlSelect = sqlSelectArg.accept(evalVisitor).stringValue();
        // select parameters
        List<String> selectParms = new ArrayList<>();
        List<String> selectParmTypes = new ArrayList<>();
        // The two lists stay parallel: for arguments (db, sql, 5, "x") selectParms becomes ["5",
        // "x"] and selectParmTypes becomes ["4", "12"], the JDBC codes for INTEGER and VARCHAR.
        for (int i = 2; i < argNodes.length; i++) {
            Object parm = argNodes[i].accept(evalVisitor).getValue();
            // A null argument becomes the text "null" and, through the default branch of
            // toSqlType, the type VARCHAR.
            selectParms.add(Objects.toString(parm));
            selectParmTypes.add(Integer.toString(toSqlType(parm)));
        }
        // execute the select
        return databaseLookup(context, databaseId, sqlSelect, selectParms, selectParmTypes);
    }

    /**
     * Convert object type to Java SQL type
     */
    protected int toSqlType(Object parm) {
        // java
        if (parm instanceof String) {
            // Each branch tests a different Java class, so their order does not change the result;
            // anything unmatched, including null, falls through to VARCHAR.
            return java.sql.Types.VARCHAR;
        } else if (parm instanceof Byte) {
            return java.sql.Types.TINYINT;
        } else if (parm instanceof Short) {
            return java.sql.Types.SMALLINT;
        } else if (parm instanceof Integer) {
            return java.sql.Types.INTEGER;
        } else if (parm instanceof Long) {
            return java.sql.Types.BIGINT;
        } else if (parm instanceof BigDecimal) {
            return java.sql.Types.DECIMAL;
        } else if (parm instanceof Boolean) {
            return java.sql.Types.BOOLEAN;
        } else if (parm instanceof Character) {
            return java.sql.Types.CHAR;
        } else if (parm instanceof byte[]) {
            return java.sql.Types.BINARY;
        } else if (parm instanceof Float) {
            return java.sql.Types.FLOAT;
        } else if (parm instanceof Double) {
            return java.sql.Types.DOUBLE;
        } else if (parm instanceof LocalDateTime) {
            return java.sql.Types.TIMESTAMP;
        } else if (parm instanceof LocalDate) {
            return java.sql.Types.DATE;
        } else if (parm instanceof LocalTime) {
            return java.sql.Types.TIME;
        }
        // default
        return java.sql.Types.VARCHAR;
    }

    /**
     * Database select
     */
    private String databaseLookup(MqlInterpreterContext context, String databaseId, String sqlSelect,
            List<String> selectParms, List<String> selectParmTypes) {

        // The execution properties are passed to lookup as read, with no null check here.
        Map<String, Object> executionProperties = getExecutionProperties(context);
        MapExecutionDatabase dbExec = getMapExecutionDatabase(context);

        // Whatever lookup returns, including null, becomes the function result.
        return dbExec.lookup(databaseId, executionProperties, sqlSelect, selectParms, selectParmTypes);
    }

    /**
     * Helper - get MapExecutionDatabase interface
     */
    public MapExecutionDatabase getMapExecutionDatabase(MqlInterpreterContext context) {
        MqlAdditionalProperties props = context.getAdditionalProperties();
        // The executor is registered under the fully qualified name of the MapExecutionDatabase
        // interface; when it is absent, the call fails with a localized "no setup" error instead
        // of a NullPointerException later.
        MapExecutionDatabase dbExec = (MapExecutionDatabase) props.getProperty(MapExecutionDatabase.class.getName());
        if (dbExec == null) {
            throw new ExprLangFunctionException(Messages.getMessage("TDMFunction.error.databaseLookup.nosetup"));
        }
        return dbExec;
    }

    /**
     * Helper - get Map execution properties
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getExecutionProperties(MqlInterpreterContext context) {
        MqlAdditionalProperties props = context.getAdditionalProperties();
        // GetMapProperty and GetValueFromExternalMap read this same property key.
        return (Map<String, Object>) props.getProperty("org.talend.transform.runtime.execution.properties");
    }

    @Override
    public MqlSchema getResultSchema(MqlSchema... args) {
        // The result is always typed as string, whatever the argument schemas are.
        return MqlSchemaConstants.STRING_SCHEMA;
    }

    @Override
    public boolean isAggregation(ELNode... args) {
        return false;
    }

    @Override
    public boolean needExtendedCall(ELNode... args) {
        // Returning true makes the interpreter use extendedCall, which needs the context and the
        // raw argument nodes.
        return true;
    }

    @Override
    public Object call(Object... args) throws ExprLangFunctionException {
        // not called
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSupportedArgumentType(final int argumentNumber, final int argumentPosition, final String argType) {
        // Positions 0 and 1 must be exactly "string"; every later position accepts any type, the
        // same rule that getArgumentsTypes applies.
        if (argumentPosition < 2) {
            return argType.equals("string");
        }
        return true;

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction#getArgumentsTypes(int)
     */
    @Override
    public String[] getArgumentsTypes(int nbrOfArgs) {
        // a count of -1 gives an empty array
        String[] types = new String[nbrOfArgs == -1 ? 0 : nbrOfArgs];
        // For nbrOfArgs 4 this yields ["string", "string", "any", "any"]; for -1 the loop does not
        // run.
        for (int i = 0; i < nbrOfArgs; i++) {
            types[i] = (i < 2) ? "string" : "any";
        }
        return types;
    }

}
