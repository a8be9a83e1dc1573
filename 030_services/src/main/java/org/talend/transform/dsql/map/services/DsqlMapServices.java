/*
 * Declares the service facade for one DSQL map. It is given a project, the map model and input
 * sample files. It hands out the helpers that work on that map: operations and their history,
 * fragments, mapping, variables, functions, element paths, completion proposals and enum symbols.
 * It also provides the expression and query interpreter contexts and the preferences. As a
 * DsqlMapUpdateNotificationProvider it also serves update notifications, while model listeners are
 * registered through their own pair of methods.
 */
package org.talend.transform.dsql.map.services;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationRegistry;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposalProvider;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.functions.DsqlFunctions;
import org.talend.transform.dsql.map.services.mapping.DsqlMapping;
import org.talend.transform.dsql.map.services.model.DsqlMapModelListener;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotificationProvider;
import org.talend.transform.dsql.map.services.operations.DsqlMapOperations;
import org.talend.transform.dsql.map.services.operations.DsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.operations.DsqlParamExprOperations;
import org.talend.transform.dsql.map.services.paths.DsqlMapElemPaths;
import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferences;
import org.talend.transform.dsql.map.services.symbols.DsqlEnumSymbols;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdater;
import org.talend.transform.dsql.map.services.variables.DsqlVariables;

public interface DsqlMapServices extends DsqlMapUpdateNotificationProvider {

    /**
     * Input sample files are keyed by string; a map of the same type is read and replaced later
     * through getInputSampleFiles and setInputSampleFiles.
     */
    void setup(IProject project, DSQLMap docModel, Map<String, IFile> inputSamples);

    void initContent();

    IProject getProject();

    DSQLMap getDsqlMap();
    DsqlScript getDsqlScript();
    void updateDsqlScript(DSQLMapElem root);

    DSQLMapIdResolver getDsqlMapIdResolver();
    DsqlMapOperations getDsqlMapOperations();
    DsqlOperations getDsqlOperations();
    DsqlOperationHistory getDsqlOperationHistory();
    DsqlParamExprOperations getDsqlParamExprOperations();

    DsqlMapContentUpdater getDsqlContentUpdater();

    DsqlParameterizedExpressions getDsqlParameterizedExpressions();

    DsqlFragments getDsqlFragments();
    
    DsqlMapContext getDsqlMapContext();

    DsqlMapping getDsqlMapping();

    DsqlVariables getDsqlVariables();

    DsqlFunctions getDsqlFunctions();

    DsqlMapElemPaths getDsqlMapElemPaths();

    /**
     * The expression context and the query interpreter context are separate accessors;
     * DSLContextProvider.getDsqlContext shows how a query context is built around an expression
     * context.
     */
    ExprLangContext getExprLangContext();
    MqlInterpreterContext getDsqlInterpreterContext();
    DsqlAnnotationRegistry getDsqlAnnotationRegistry();

    DsqlCompletionProposalProvider<DSQLMapElem> getCompletionProposalProvider();

    DsqlEnumSymbols getDsqlEnumSymbols();

    DsqlMapServicesPreferences getPreferences();

    /**
     * Takes the element and a DSQLMap.Side naming the side of the map to work on, and returns a
     * map element.
     */
    DSQLMapElem expand(DSQLMapElem elem, DSQLMap.Side side);

    /**
     * The includeSelf flag decides whether elem itself may appear in the returned list.
     */
    List<DSQLMapElem> getSiblings(DSQLMapElem elem, boolean includeSelf);

    /**
     * Model listeners are kept apart from the update notifications inherited from
     * DsqlMapUpdateNotificationProvider.
     */
    void addDsqlMapModelListener (DsqlMapModelListener l);
    void removeDsqlMapModelListener (DsqlMapModelListener l);

    boolean isReadOnly ();

    /**
     * Whether fragments are also computed for the elements that a parent's query fills (virtual
     * fragments).
     */
    boolean isVirtualFragmentEnabled();

    Map<String, IFile> getInputSampleFiles();
    void setInputSampleFiles(Map<String, IFile> inputSampleFiles);
}
