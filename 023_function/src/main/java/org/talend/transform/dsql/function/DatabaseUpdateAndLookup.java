/*
 * Extends the database lookup to run a caller-supplied SQL update first and then read back the
 * updated column. extendedCall gathers all trailing arguments as update parameters. The private
 * method executes the update and parses it into table, column, set expression and optional where
 * clause. It then generates a select on that column, derives its parameters from the update
 * parameters, and returns the lookup result, which reflects the update.
 */
package org.talend.transform.dsql.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.transform.dsql.function.db.DatabaseLookupSQLParserGenerator;
import org.talend.transform.runtime.base.map.executor.MapExecutionDatabase;

public class DatabaseUpdateAndLookup extends DatabaseLookup {

    private static final String FUNCTION_NAME = "databaseUpdateAndLookup";

    /**
     * tdm function
     */
    public DatabaseUpdateAndLookup() {
        // Two required string arguments, the database id and the update text; all later arguments
        // are update parameters in call order.
        super(FUNCTION_NAME, 2, "string", "string");
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.function.DatabaseLookup#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.getMessage("TDMFunction.description.databaseUpdateAndLookup");
    }

    @Override
    public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
        checkMinimalNbrOfArguments(argNodes, 2);
        // first arg is the external DB id
        ELNode databaseArg = argNodes[0];
        String databaseId = databaseArg.accept(evalVisitor).stringValue();
        // second arg is the UPDATE
        ELNode sqlUpdateArg = argNodes[1];
        String sqlUpdate = sqlUpdateArg.accept(evalVisitor).stringValue();
        // update parameters
        List<String> updateParms = new ArrayList<>();
        List<String> updateParmTypes = new ArrayList<>();
        for (int i = 2; i < argNodes.length; i++) {
            Object parm = argNodes[i].accept(evalVisitor).getValue();
            updateParms.add(Objects.toString(parm));
            updateParmTypes.add(Integer.toString(toSqlType(parm)));
        }
        // execute update and select
        return databaseUpdateAndLookup(context, databaseId, sqlUpdate, updateParms, updateParmTypes);
    }

    /*
     * Update and Select
     */
    private String databaseUpdateAndLookup(MqlInterpreterContext context, String databaseId, String sqlUpdate,
            List<String> updateParms, List<String> updateParmTypes) {

        Map<String, Object> executionProperties = getExecutionProperties(context);
        MapExecutionDatabase dbExec = getMapExecutionDatabase(context);

        // execute the update
        dbExec.update(databaseId, executionProperties, sqlUpdate, updateParms, updateParmTypes);

        DatabaseLookupSQLParserGenerator sqlPg = new DatabaseLookupSQLParserGenerator();

        // get update parse information
        List<String> updateFragments = sqlPg.parseUpdateStatement(sqlUpdate);
        String tableName = updateFragments.get(0);
        String columnName = updateFragments.get(1);
        // Fragment 2 is the set expression; fragment 3 exists only when the update has a where
        // clause, otherwise the select generator receives null for it.
        String setExpression = updateFragments.get(2);
        String whereExpression = (updateFragments.size() > 3) ? updateFragments.get(3) : null;

        // generate the select statement
        String sqlSelect = sqlPg.generateSelectStatement(tableName, columnName, whereExpression);
        // Linked where and update arguments
        List<String> selectParms = sqlPg.getUpdateWhereArgs(updateParms, setExpression);
        List<String> selectParmTypes = sqlPg.getUpdateWhereArgs(updateParmTypes, setExpression);

        // do the lookup
        return dbExec.lookup(databaseId, executionProperties, sqlSelect, selectParms, selectParmTypes);
    }

}
