package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.content.DsqlContentAssistProposals;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParamExprServices;

/**
 * What the parameterized expression actions, hover, annotations and popup menu need from the
 * editor.
 */
public interface DsqlParamExprEditorApi extends DsqlParamExprServices {
    
    boolean hasDsqlMapEditorApi();

    /**
     * Null unbinds the editor from any map; the definition view does this when it unlinks.
     */
    void setDsqlMapEditorApi(DsqlMapEditorApi dsqlMapEditorApi);

    DsqlMapEditorApi getDsqlMapEditorApi();
    
    
    DsqlParamExprEditorPreferences getPreferences();
    

    DocViewer getParamExprContentViewer();

    TreeViewer getParamExprTreeViewer();

    DsqlParamExprAnnotations getDsqlParamExprAnnotations();

    DsqlContentAssistProposals getParamExprContentAssistProposals();
    
    
    DSQLParamExprDefinition getCurrentParamExprDef();

    String getCurrentParamExprName();

    /**
     * Actions use this for their enabled state and read getSelectedParamExprs when they run.
     */
    boolean hasSelectedParamExprs();
    
    DSQLParamExprDefinition[] getSelectedParamExprs();

    
    boolean areParamExprsSorted();

    void setParamExprsSorted(boolean sorted);

    
    void refresh();

    void refresh(DSQLParamExprDefinition paramExprDefinitions);

    void dispose();

}
