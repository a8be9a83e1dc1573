package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.List;

import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;

/**
 * Interface { <code>DsqlParamExprOperations</code> } defines operations applied on DSQL Parameterized expressions.
 *
 */
public interface DsqlParamExprOperations extends DsqlOperations {

    /**
     * Creates a parameterized expression.
     * 
     * @param name - the name to allocate for the new parameterized expression
     */
    public void createParameterizedExpression(String name);

    /**
     * Modifies the name of a parameterized expression.
     * 
     * @param oldName - the name to modify
     * @param newName - the new name
     */
    public void changeParameterizedExprName(String oldName, String newName);

    /**
     * Sets a description for a parameterized expression.
     * 
     * @param name - the name of the parameterized expression
     * @param description - the description
     */
    public void setParameterizedExprDescription(String name, String description);

    /**
     * Sets parameterized expression parameters.
     * 
     * @param name - the name of the parameterized expression
     * @param params - the parameter names
     */
    public void setParameterizedExprParams(String name, String... params);

    /**
     * Renames a parameter of a DSQL parameterized expression
     * 
     * @param name - the parameterized expression name
     * @param oldParamName - the parameter to rename
     * @param newParamName - the new parameter name
     */
    public void renameParameterizedExprParameter(String name, String oldParamName, String newParamName);

    /**
     * Modifies a parameterized expression content.
     * 
     * @param name - the name of the parameterized expression
     * @param start - the offset of text modification
     * @param replaceLength - the length of text to replace
     * @param newText - the new text to insert
     */
    public void modifyParameterizedExprContent(String name, int start, int replaceLength, String newText);

    /**
     * Deletes a parameterized expression content lines.
     * 
     * @param name - the name of the parameterized expression
     * @param startLine - the first line to delete
     * @param endLine - the last line to delete
     * @param script - the DSQL script
     */
    public void deleteParamExprContentLines(String name, int startLine, int endLine, DsqlScript script);

    /**
     * Comments out a parameterized expression content lines. The lines commented out can be uncommented by calling
     * again the commented line.
     *
     * @param name - name - the name of the parameterized expression
     * @param startLine - startLine - the first line to comment out
     * @param endLine - endLine - the last line to comment out
     * @param script - script - the script to model
     */
    public void commentParamExprContentLines(String name, int startLine, int endLine, DsqlScript script);

    /**
     * Deletes DSQL parameterized expressions.
     * 
     * @param paramExprDefs - the parameterized expressions to delete
     */
    public void deleteParameterizedExpressions(DSQLParamExprDefinition... paramExprDefs);

    /**
     * Indent a parameterized expression.
     * 
     * @param paramExprName
     */
    public void indentParamExprContent(String paramExprName);

    /**
     * Adds a DSQL parameterized expression operations listener.
     * 
     * @param listener - the listener to add
     */
    public void addDsqlParamExprOperationListener(DsqlParamExprOperationListener listener);

    /**
     * Removes a DSQL parameterized expression listener.
     * 
     * @param listener - the listener to remove
     */
    public void removeDsqlParamExprOperationListener(DsqlParamExprOperationListener listener);

    /**
     * Pastes parameterized expressions.
     * 
     * @param paramExprDefs The parameterized expression list
     */
    public void pasteParameterizedExpression(List<DSQLParamExprDefinition> paramExprDefs);

    /**
     * Checks whatever source elements dropped on a parameterized expression can be added to this parameterized
     * expression
     * 
     * @param source - source elements to drop
     * @param paramExprDef - the parameterized expression receiving the source elements
     * @return true if dropping is allowed, false otherwise
     */
    public boolean canDropOnParamExpr(Object source, DSQLParamExprDefinition paramExprDef);

    /**
     * Drops source elements on a parameterized expression content
     * 
     * @param source - source elements to drop
     * @param paramExprDef - the parameterized expression receiving the source elements
     * @param position - the drop position
     * @param sql - the sql associated to the parameterized expression
     */
    public boolean performDropOnParamExpr(Object source, DSQLParamExprDefinition paramExprDef, int position, DsqlScript sql);

    /**
     * Interface <code>DsqlParamExprOperationListener</code> defines a listener for operations applied on parameterized
     * expressions.
     *
     */
    public interface DsqlParamExprOperationListener {

        /**
         * Reacts when a parameterized expression is created.
         * 
         * @param operation - the operation creating the parameterized expression
         * @param name - the name of the newly created parameterized expression
         */
        public void onCreateParameterizedExpression(final DsqlOperation operation, final String name);

        /**
         * Reacts when the name of a parameterized expression is modified.
         * 
         * @param operation - the operation changing the parameterized expression name
         * @param oldName - name - the name to modify
         * @param newName - newName - the name to replace
         */
        public void onChangeParameterizedExprName(final DsqlOperation operation, final String oldName, final String newName);

        /**
         * Reacts when a description is set
         * 
         * @param operation - the operation setting the description
         * @param name - name of parameterized expression
         * @param description - description name of parameterized expression
         */
        public void onSetParameterizedExprDescription(final DsqlOperation operation, final String name,
                final String description);

        /**
         * Reacts when parameters are set.
         * 
         * @param operation - the operation setting the parameters
         * @param name - the name of the parameterized expression
         * @param params - the parameters
         */
        public void onSetParameterizedExprParams(final DsqlOperation operation, final String name, final String... params);

        /**
         * Reacts when a parameter is renamed.
         * 
         * @param operation - the operation renaming a DSQL parameterized expression parameter
         * @param name - the parameterized expression
         * @param oldParamName - the old name to rename
         * @param newParamName - the new name
         */
        public void onRenameParameterizedExprParameter(final DsqlOperation operation, final String name, final String oldParamName,
                final String newParamName);

        /**
         * Reacts when text content is modified.
         * 
         * @param operation - the operation modifying the text content
         * @param name - the name of the parameterized expression to modify
         * @param start - start the text modification offset
         * @param replaceLength - replaceLength the length of text to replace
         * @param newText - newText the new text to insert
         */
        public void onModifyParameterizedExprContent(final DsqlOperation operation, final String name, int start,
                int replaceLength, String newText);

        /**
         * Reacts when parameterized expression content lines are deleted.
         * 
         * @param operation - the operation deleting the DSQL parameterized expression
         * @param name - the name of the parameterized expression to delete
         * @param startLine - the first line to delete
         * @param endLine - the last line to delete
         * @param script - the DSQL script containing the lines to delete
         */
        public void onDeleteParamExprContentLines(final DsqlOperation operation, final String name, int startLine, int endLine,
                final DsqlScript script);

        /**
         * Reacts when parameterized expression content lines are commented out
         *
         * @param operation - operation the operation commenting out the DSQL parameterized expression
         * @param name - name - the name of the parameterized expression to delete
         * @param startLine - startLine - the first line to comment out
         * @param endLine - endLine - the last line to comment out
         * @param script - the DSQL script containing the lines to comment out
         */
        public void onCommentParamExprContentLines(final DsqlOperation operation, final String name, int startLine, int endLine,
                final DsqlScript script);

        /**
         * Reacts when parameterized expressions are deleted.
         * 
         * @param operation - the delete operation applied
         * @param paramExprDefs - the parameterized expressions to delete
         */
        public void onDeleteParameterizedExpressions(final DsqlOperation operation, DSQLParamExprDefinition... paramExprDefs);

        /**
         * Reacts when a parameterized expression is indented.
         * 
         * @param operation - the operation indenting the parameterized expression content
         * @param paramExprName - the parameterized expression name
         */
        public void onIndentParamExprContent(final DsqlOperation operation, final String paramExprName);

        /**
         * Reacts when parameterized expressions are pasted.
         * 
         * @param operation
         * @param paramExprDefs
         */
        public void onPasteParamExpressions(final DsqlOperation operation, DSQLParamExprDefinition... paramExprDefs);

    }

}
