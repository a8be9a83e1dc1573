/*
 * Contract that the parameterized-expression hover, annotations, popup menu and actions rely on.
 * It adds to DsqlParamExprServices access to preferences, the content and tree viewers,
 * annotations and content assist. It also covers the current and selected definitions, the sort
 * flag, refresh and disposal.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.services.content.DsqlContentAssistProposals;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParamExprServices;

public interface DsqlParamExprEditorApi extends DsqlParamExprServices {

    
    DsqlParamExprEditorPreferences getPreferences();
    

    DocViewer getParamExprContentViewer();

    TreeViewer getParamExprTreeViewer();

    DsqlParamExprAnnotations getDsqlParamExprAnnotations();

    DsqlContentAssistProposals getParamExprContentAssistProposals();
    
    
    /**
     * The popup menu treats a null result as "nothing to act on".
     */
    DSQLParamExprDefinition getCurrentParamExprDef();

    String getCurrentParamExprName();

    boolean hasSelectedParamExprs();
    
    /**
     * Copy and delete actions work on this array.
     */
    DSQLParamExprDefinition[] getSelectedParamExprs();

    
    boolean areParamExprsSorted();

    void setParamExprsSorted(boolean sorted);

    
    void refresh();

    /**
     * Refreshes the views for a single definition.
     */
    void refresh(DSQLParamExprDefinition paramExprDefinitions);

    void dispose();

}
