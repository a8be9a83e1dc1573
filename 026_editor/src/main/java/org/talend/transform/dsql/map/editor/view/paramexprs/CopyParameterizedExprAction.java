/*
 * Copies the selected parameterized-expression definitions to the clipboard as JSON text. The
 * action is enabled while the editor has a selection. run puts each selected definition's
 * getJSONObject into a single JsonArray, in selection order. It then places the array's string
 * form on the map editor's clipboard as plain text.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.talend.maplang.mql.interpreter.impl.json.JsonArray;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public class CopyParameterizedExprAction extends AbstractParamExprEditorAction {
    
    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.copyParamExprAction.label");
    
    private static final String TOOLTIP = Messages.getMessage("DsqlParamExprEditor.copyParamExprAction.tooltip");
    
    
    public CopyParameterizedExprAction(DsqlParamExprEditorApi paramExprEditor) {
        super(paramExprEditor, LABEL, AS_PUSH_BUTTON);
        setToolTipText(TOOLTIP);
        // Sets the initial enabled state from the selection. getEnabledState repeats the same
        // check on later updates.
        setEnabled( paramExprEditor.hasSelectedParamExprs() );
    }
    
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.copy");
    }

    @Override
    protected String getToolTipLabel() {
        return TOOLTIP;
    }
    
    @Override
    protected boolean getEnabledState() {
        return getParamExprEditor().hasSelectedParamExprs();
    }

    @Override
    public void run() {
        
        DSQLParamExprDefinition[] selectedParamExprs = getSelectedParamExprs();
        
        // The result is always an array, even for one selection. Two selected definitions give one
        // array holding two objects.
        JsonArray jsonRes = new JsonArray();
        for(DSQLParamExprDefinition paramExprDef : selectedParamExprs) {
            jsonRes.add(paramExprDef.getJSONObject());
        }
        
        // SWT pairs data and transfer arrays index by index, so the single String goes with the
        // single TextTransfer.
        TextTransfer textTransfer = TextTransfer.getInstance();
        getDsqlMapEditor().getClipboard().setContents(new Object[] { jsonRes.toString() },
                                                      new Transfer[] { textTransfer });
    }

}
