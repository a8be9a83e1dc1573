/*
 * Declares the services an editor offers over one DSQL map. It binds the editor to a project and a
 * map through setup and gives access to the script, operations, fragments, mapping, variables,
 * functions and enum symbols. It also exposes completion proposals, preferences and both
 * interpreter contexts. Listeners can be registered for model changes, and update notifications
 * come through the extended interface.
 */
package org.talend.transform.dsql.map.editor.api;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.transform.dsql.map.editor.DsqlMapModelListener;
import org.talend.transform.dsql.map.editor.content.DsqlCompletionProposalProvider;
import org.talend.transform.dsql.map.editor.content.DsqlEnumSymbols;
import org.talend.transform.dsql.map.editor.content.DsqlMapElemPaths;
import org.talend.transform.dsql.map.editor.context.DsqlMapContext;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlScript;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragments;
import org.talend.transform.dsql.map.editor.functions.DsqlFunctions;
import org.talend.transform.dsql.map.editor.mapping.DsqlMapping;
import org.talend.transform.dsql.map.editor.operations.DsqlOperations;
import org.talend.transform.dsql.map.editor.preferences.DsqlMapApiPreferences;
import org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotificationProvider;
import org.talend.transform.dsql.map.editor.variables.DsqlVariables;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;

public interface DsqlMapApi extends DsqlMapUpdateNotificationProvider {

    void setup(IProject project, DSQLMap dsqlMap);

    void initContent();

    IProject getProject();

    DSQLMap getDsqlMap();

    DsqlScript getDsqlScript();

    void updateDsqlScript(DSQLMapElem mapElem);

    DSQLMapIdResolver getDsqlMapIdResolver();

    DsqlOperations getDsqlOperations();

    DsqlFragments getDsqlFragments();

    DsqlMapContext getDsqlMapContext();

    DsqlMapping getDsqlMapping();

    DsqlVariables getDsqlVariables();

    DsqlFunctions getDsqlFunctions();

    DsqlMapElemPaths getDsqlMapElemPaths();

    ExprLangContext getExprLangContext();

    /**
     * This is the interpreter context for DSQL, alongside the plain expression-language context
     * above.
     */
    MqlInterpreterContext getDsqlInterpreterContext();

    DsqlCompletionProposalProvider getCompletionProposalProvider();

    DsqlEnumSymbols getDsqlEnumSymbols();

    DsqlMapApiPreferences getPreferences();

    DSQLMapElem expand(DSQLMapElem mapElem, DSQLMap.Side side);

    /**
     * The flag chooses whether the given element itself appears in the returned sibling list.
     */
    List<DSQLMapElem> getSiblings(DSQLMapElem mapElem, boolean includeSelf);

    /**
     * Registered listeners get callbacks when the map model changes and when a source or target
     * structure is added.
     */
    void addDsqlMapModelListener(DsqlMapModelListener listener);

    void removeDsqlMapModelListener(DsqlMapModelListener listener);

    /**
     * Tells callers whether edits to the map are disallowed.
     */
    boolean isReadOnly();
}
