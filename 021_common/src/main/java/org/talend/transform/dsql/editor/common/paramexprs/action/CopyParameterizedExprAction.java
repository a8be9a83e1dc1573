/*
 * Copies the selected parameterized expressions to the clipboard as text. Each definition's JSON
 * object becomes one element of a JSON array, and the array's string form is put on the clipboard
 * through TextTransfer. This is the JSON-array-of-objects shape that the paste action reads back.
 * The clipboard comes from a provider given at construction, which may be null. The action is
 * enabled only when something is selected and a clipboard is available.
 */
package org.talend.transform.dsql.editor.common.paramexprs.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.talend.maplang.mql.datum.json.model.JsonArray;
import org.talend.transform.common.ui.clipboard.ClipboardProvider;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonActivator;
import org.talend.transform.dsql.editor.common.Messages;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public class CopyParameterizedExprAction extends AbstractParamExprEditorAction {

    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.copyParamExprAction.label");
    /** The copy action tooltip */
    private static final String TOOLTIP = Messages.getMessage("DsqlParamExprEditor.copyParamExprAction.tooltip");

    /** Clipboard provider. */
    private ClipboardProvider clipboardProvider;

    /**
     * Constructor
     */
    public CopyParameterizedExprAction(DsqlParamExprEditorApi paramExprEditor, ClipboardProvider clipboardProvider) {
        super(paramExprEditor, LABEL, IAction.AS_PUSH_BUTTON);
        this.clipboardProvider = clipboardProvider;
        setToolTipText(TOOLTIP);
        // Evaluates the same two conditions as getEnabledState, once, for the initial state.
        setEnabled(paramExprEditor.hasSelectedParamExprs() && hasClipboard());
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getImageDescriptor()
    */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlEditorCommonActivator.getImageDescriptor("org.talend.transform.dsql.editor.common.images.copy");
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getToolTipLabel()
    */
    @Override
    protected String getToolTipLabel() {
        return TOOLTIP;
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getEnabledState()
    */
    @Override
    protected boolean getEnabledState() {
        if (!getParamExprEditor().hasSelectedParamExprs()) {
            return false;
        } else if (!hasClipboard()) {
            return false;
        } else {
            return true;
        }
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#run()
    */
    @Override
    public void run() {
        DSQLParamExprDefinition[] selectedParamExprs = getSelectedParamExprs();
        // saving parameterized expressions as Json Array
        JsonArray jsonRes = new JsonArray();
        // Array order follows the order of the selection array; an empty selection would give
        // "[]".
        for (DSQLParamExprDefinition paramExprDef : selectedParamExprs) {
            jsonRes.add(paramExprDef.getJSONObject());
        }
        // Copy to the clipboard
        TextTransfer textTransfer = TextTransfer.getInstance();
        // Places the JSON string on the clipboard as plain text, replacing the clipboard's
        // previous contents.
        getClipboard().setContents(new Object[] { jsonRes.toString() }, new Transfer[] {textTransfer});
    }

    protected boolean hasClipboard() {
        // A null provider and a provider without a clipboard both count as no clipboard.
        if ((clipboardProvider != null) && clipboardProvider.hasClipboard()) {
            return true;
        } else {
            return false;
        }
    }

    protected Clipboard getClipboard() {
        // Returns null when no clipboard is available.
        return hasClipboard() ? clipboardProvider.getClipboard() : null;
    }
}
