package org.talend.transform.dsql.map.services.paramexprs;

import java.util.List;
import java.util.Set;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.transform.dsql.map.dsqlgen.DsqlParamExprCallRef;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;

/**
 * Maintains parameterized expressions model.
 * 
 */
public interface DsqlParameterizedExpressions {

    /**
     * @return {@code true} if parameterized expressions are used in map elements
     */
    boolean hasUsedParameterizedExpressions();

    /**
     * @param paramExprName
     *            the parameterized expression name
     * @return {@code true} if the specified name is a name of a parameterized expression, {@code false} otherwise.
     */
    boolean isParameterizedExpression(String paramExprName);

    /**
     * Registers calls to parameterized expressions for the specified map element
     * 
     * @param holder
     *            a map element that may use parameterized expressions
     * @param node
     *            a {@link FragmentNode} of the map element
     */
    void registerParamExprCallRefs(DSQLMapElem holder,
            FragmentNode node);

    /**
     * @param paramExprName
     *            the name of a parameterized expression
     * @return {@code true} if the parameterized expression has references in map elements, {@code false} otherwise.
     */
    boolean hasMapElemParamExprCallRefs(String paramExprName);

    /**
     * @param paramExprName
     *            the name of a parameterized expression
     * @param checkNestedCalls
     *            if {@code true} also checks nested calls
     * @return {@code true} if the parameterized expression has references in map elements, {@code false} otherwise.
     */
    boolean hasMapElemParamExprCallRefs(String paramExprName, boolean checkNestedCalls);

    /**
     * @param paramExprName
     *            the name of a parameterized expression
     * @return a set of map elements referencing the specified parameterized expression. This set is empty if the
     *         parameterized expression is not used in map elements.
     */
    Set<DSQLMapElem> getParamExprCallRefHolders(String paramExprName);

    /**
     * @param paramExprName
     *            the name of a parameterized expression
     * @param checkNestedCalls
     *            if {@code true} also checks nested calls
     * @return a set of map elements referencing the specified parameterized expression. This set is empty if the
     *         parameterized expression is not used in map elements.
     */
    Set<DSQLMapElem> getParamExprCallRefHolders(String paramExprName, boolean checkNestedCalls);

    /**
     * @param paramExprName
     *            the name of a parameterized expression
     * @param holder
     *            the map element where ranges of calls to the specified parameterized expression are requested
     * @return a list of parser range that specify where calls to the specified parameterized expression are present
     *         within the mapping expression of the map element.
     */
    List<Range> getParamExprCallRefRanges(String paramExprName, DSQLMapElem holder);

    /**
     * @param holder
     *            a map element
     * @return a list of parameterized expressions calls that were registered for the specified map element
     */
    List<DsqlParamExprCallRef> getParamExprCallRefs(DSQLMapElem holder);

    /**
     * @param holder
     *            a map element
     * 
     *            Clears the parameterized expressions calls that were registered for the specified map element.
     */
    void clearParamExprCallRefs(DSQLMapElem holder);

    /**
     * Clears parameterized expressions calls for all map elements.
     */
    void clearAllMapElemParamExprCallRefs();

    /**
     * @return {@code true} if model can be generated and parameterized expressions can be updated, false otherwise.
     */
    boolean isJobFree();

    /**
     * Generates the model for all parameterized expressions of {@code dsqlMap}
     * 
     * @param dsqlMap
     *            the DSQL map
     * @param updateNotif
     *            the update notification listener
     */
    void generateAllParamExprModels(DSQLMap dsqlMap,
            DsqlMapUpdateNotificationListener updateNotif);

    /**
     * Updates the model of the specified {@code paramExprName} parameterized expression of {@code dsqlMap}
     * 
     * @param dsqlMap
     *            the DSQL map
     * @param paramExprName
     *            the name of the parameterized expression to update
     * @param updateNotif
     *            the update notification listener
     */
    void updateParamExprModel(DSQLMap dsqlMap, String paramExprName,
            DsqlMapUpdateNotificationListener updateNotif);

    /**
     * Updates the model of the parameterized expressions {@code dsqlMap}
     * 
     * @param dsqlMap
     *            the DSQL map
     * @param paramExprNames
     *            the names of the parameterized expression to update
     * @param updateNotif
     *            the update notification listener
     */
    void updateParamExprModels(DSQLMap dsqlMap, String[] paramExprNames,
            DsqlMapUpdateNotificationListener updateNotif);

    /**
     * 
     * @param dsqlMap
     *            the DSQL map
     * @param paramExprName
     *            the name of the parameterized expression to clear
     */
    void clearParamExprModel(DSQLMap dsqlMap, String paramExprName);

    /**
     * Notify that a name of a parameterized expression has been changed.
     * 
     * @param dsqlMap
     *            the DSQL map
     * @param paramExprOldName
     *            the previous name of the parameterized expression which contents has been changed
     * @param paramExprNewName
     *            the new name of the parameterized expression which contents has been changed
     */
    void paramExprNameChanged(DSQLMap dsqlMap, String paramExprOldName, String paramExprNewName);

    /**
     * Notify that a parameterized expression has been deleted.
     * 
     * @param dsqlMap
     *            the DSQL map
     * @param paramExprName
     *            the name of the parameterized expression that has been deleted.
     */
    void paramExprDeleted(DSQLMap dsqlMap, String paramExprName);

    /**
     * 
     * @param paramExprName
     *            the name of the parameterized expression to query
     * 
     * @return {@code true} if the specified parameterized expression is represented by a parsed and non erroneous Tree
     *         model, {@code false} otherwise
     */
    boolean hasParamExprContent(String paramExprName);

    /**
     * 
     * @param paramExprName
     *            the name of the parameterized expression to query
     * 
     * @return the Tree model representation of the parameterized expression, if any
     */
    ParameterizedWithContentNode getParamExprContent(String paramExprName);

    /**
     * 
     * @param paramExprName
     *            the name of the parameterized expression to query
     * @param paramName
     *            the name of the parameter to query
     * 
     * @return {@code true} if the specified parameter has been found in the content of the parameterized expression
     */
    boolean hasParamRefs(String paramExprName,
            String paramName);

    /**
     * @param paramExprName
     *            name of the parameterized expression
     * @param paramName
     *            a parameter name
     * @return a list of ranges where the parameter has been found in the content of the parameterized expression
     */
    List<Range> getParamRefRanges(String paramExprName, String paramName);

    /**
     * @param paramExprName
     *            name of the parameterized expression
     * 
     * @return {@code true} if there are errors in the content of the parameterized expression
     */
    boolean hasParamExprErrors(String paramExprName);

    /**
     * @param paramExprName
     *            name of the parameterized expression
     * @return a {@link ParamExprErrors} containing errors of the parameterized expression's content.
     */
    ParamExprErrors getParamExprErrors(String paramExprName);

    /**
     * @param paramExprName
     *            name of the parameterized expression
     * 
     * @return {@code true} if a at least a parameterized expression is called within the parameterized expression
     */
    boolean hasParamExprParamExprCallRefs(String paramExprName);

    /**
     * Returns the parameterized expression calls that were registered for the specified parameterized expression.
     * 
     * @param paramExprName
     *            name of the parameterized expression
     * 
     * @return a list of {@link DsqlParamExprCallRef} contain each a reference to another parameterized expression
     *         called by {@code paramExprName} parameterized expression.
     */
    List<DsqlParamExprCallRef> getParamExprCallRefs(String paramExprName);

    /**
     * @param paramExprName
     *            name of the parameterized expression
     * @param checkNestedCalls
     *            if {@code true} also checks nested calls
     * @return {@code true} if the specified parameterized expression is referenced in any other parameterized
     *         expression.
     */
    boolean isReferencedByParamExprs(String paramExprName, boolean checkNestedCalls);

    /**
     * @param paramExprName
     *            the name of a parameterized expression
     * @param checkNestedCalls
     *            if {@code true} also checks nested calls
     * @return a set of parameterized expression keys where the specified parameterized expression is used. This set is
     *         empty if the parameterized expression is not used in parameterized expressions.
     */
    Set<String> getParamExprHolderKeys(String paramExprName, boolean checkNestedCalls);

    /**
     * @param holderKey
     *            the parameterized expression where ranges of calls to the specified parameterized expression are
     *            requested
     * @param paramExprKey
     *            the key of a parameterized expression
     * @return a list of parser range that map the specified parameterized expression within the
     *         {@code holderKey} expression.
     */
    List<Range> getHolderParamExprCallRefRanges(String holderKey, String paramExprKey);

    /**
     * @param paramExprName
     *            name of the parameterized expression
     * 
     * @return {@code true} if UnknownFunctionException errors are registered for the specified parameterized expression
     */
    boolean hasUnknownFunctionErrors(String paramExprName);

    /**
     * @param paramExprName
     *            name of the parameterized expression
     * 
     * @return a list of keys of parameterized expressions that have errors at the root such as a string, a number, a
     *         boolean or a function.
     */
    List<String> getUnknownFunctionErrorHolderNames(String paramExprName);

    /**
     * Dispose resources held by this controller.
     */
    /**
     * Forgets the models and the calls of all parameterized expressions.
     */
    void clear();

    void dispose();

}
