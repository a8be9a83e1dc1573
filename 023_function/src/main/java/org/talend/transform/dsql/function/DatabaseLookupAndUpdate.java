/*
 * Extends the database lookup so that a value is read and then overwritten. extendedCall collects
 * the new value followed by the where values. The private method parses the select into table,
 * column and optional where clause, then runs the select. Only when the select returns a value
 * does it run a generated update with the same parameters. The returned string is the value that
 * was read before the update.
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

public class DatabaseLookupAndUpdate extends DatabaseLookup {

    private static final String FUNCTION_NAME = "databaseLookupAndUpdate";

    /**
     * tdm function
     */
    public DatabaseLookupAndUpdate() {
        // Requires three leading arguments: the database id, the select text and, in last
        // position, the new value; any arguments between the select and the last one are where
        // parameters.
        super(FUNCTION_NAME, 3, "string", "string", "string");
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.function.DatabaseLookup#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.getMessage("TDMFunction.description.databaseLookupAndUpdate");
    }

    @Override
    public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
        // With exactly three arguments there are no where parameters, and the loop below does not
        // run.
        checkMinimalNbrOfArguments(argNodes, 3);
        // first arg is the external DB id
        ELNode databaseArg = argNodes[0];
        String databaseId = databaseArg.accept(evalVisitor).stringValue();
        // second arg is the SELECT
        ELNode sqlSelectArg = argNodes[1];
        String sqlSelect = sqlSelectArg.accept(evalVisitor).stringValue();
        // update parameters
        List<String> updateParms = new ArrayList<>();
        List<String> updateParmTypes = new ArrayList<>();
        // last arg becomes the first update parameter
        Object parm = argNodes[argNodes.length - 1].accept(evalVisitor).getValue();
        updateParms.add(Objects.toString(parm));
        updateParmTypes.add(Integer.toString(toSqlType(parm)));
        // where parameters
        for (int i = 2; i < (argNodes.length - 1); i++) {
            parm = argNodes[i].accept(evalVisitor).getValue();
            updateParms.add(Objects.toString(parm));
            updateParmTypes.add(Integer.toString(toSqlType(parm)));
        }
        // execute select and update
        return databaseLookupAndUpdate(context, databaseId, sqlSelect, updateParms, updateParmTypes);
    }

    /*
     * Select and Update
     */
    private String databaseLookupAndUpdate(MqlInterpreterContext context, String databaseId, String sqlSelect,
            List<String> updateParms, List<String> updateParmTypes) {

        Map<String, Object> executionProperties = getExecutionProperties(context);
        MapExecutionDatabase dbExec = getMapExecutionDatabase(context);

        DatabaseLookupSQLParserGenerator sqlPg = new DatabaseLookupSQLParserGenerator();

        // get SQL Select parse information
        List<String> selectFragments = sqlPg.parseSelectStatement(sqlSelect);
        // Fragment 0 is the table and fragment 1 the selected column; fragment 2 exists only when
        // the select has a where clause, otherwise null is passed on to the update generator.
        String tableName = selectFragments.get(0);
        String columnName = selectFragments.get(1);
        String setExpression = sqlPg.generateSetClause(columnName);
        String whereExpression = (selectFragments.size() > 2) ? selectFragments.get(2) : null;

        // Linked where and update arguments
        List<String> selectParms = sqlPg.getUpdateWhereArgs(updateParms, setExpression);
        List<String> selectParmTypes = sqlPg.getUpdateWhereArgs(updateParmTypes, setExpression);

        // do the lookup, no update when nothing is found
        String result = dbExec.lookup(databaseId, executionProperties, sqlSelect, selectParms, selectParmTypes);
        // No update runs when the select finds nothing.
        if (result == null) {
            return result;
        }

        // execute the update
        String sqlUpdate = sqlPg.generateUpdateStatement(tableName, columnName, whereExpression);
        // Runs after the read, so the returned result is the value from before this update.
        dbExec.update(databaseId, executionProperties, sqlUpdate, updateParms, updateParmTypes);

        // return the looked up value
        return result;
    }

}
