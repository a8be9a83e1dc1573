/*
 * Pastes parameterized expressions from the clipboard. The clipboard text is parsed as a JSON
 * array, each JSON object element becomes a new definition, and the whole list is handed to the
 * editor's operations in one call. Text that is not a JSON array, or that holds no objects, pastes
 * nothing and raises no error. The action is enabled only when the editor is writable and the
 * clipboard holds non-blank text; that test checks only for text, not for the format.
 */
package org.talend.transform.dsql.editor.common.paramexprs.action;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.talend.transform.common.ui.clipboard.ClipboardProvider;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonActivator;
import org.talend.transform.dsql.editor.common.Messages;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONException;
import org.talend.transform.org.json.JSONObject;

public class PasteParameterizedExprAction extends AbstractParamExprEditorAction {

    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.pasteParamExprAction.label");
    /** The Paste action tooltip */
    private static final String TOOLTIP = Messages.getMessage("DsqlParamExprEditor.pasteParamExprAction.tooltip");

    /** Clipboard provider. */
    private ClipboardProvider clipboardProvider;

    /**
     * Constructor
     */
    public PasteParameterizedExprAction(DsqlParamExprEditorApi paramExprEditor, ClipboardProvider clipboardProvider) {
        super(paramExprEditor, LABEL, IAction.AS_PUSH_BUTTON);
        this.clipboardProvider = clipboardProvider;
        setToolTipText(TOOLTIP);
        // Sets the initial enabled state; getEnabledState applies the same two conditions on later
        // refreshes.
        setEnabled(!paramExprEditor.isReadOnly() && hasClipboardContent());
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getImageDescriptor()
    */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlEditorCommonActivator.getImageDescriptor("org.talend.transform.dsql.editor.common.images.paste");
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
        if (getParamExprEditor().isReadOnly()) {
            return false;
        } else if (!hasClipboardContent()) {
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
        String actualContents = getClipboardContent();
        List<DSQLParamExprDefinition> copiedParamExprs = new ArrayList<>();
        if (actualContents != null) {
            try {
                // Throws JSONException when the text is not a JSON array, for example a plain
                // word; the catch leaves the list empty.
                JSONArray jsonList = new JSONArray(actualContents);
                if (jsonList.length() > 0) {
                    for (Object content : jsonList) {
                        // Elements that are not JSON objects are skipped, so "[{...}, 3]" yields a
                        // single definition.
                        if (content instanceof JSONObject) {
                            DSQLParamExprDefinition copiedParamExpr = new DSQLParamExprDefinition((JSONObject) content);
                            copiedParamExprs.add(copiedParamExpr);
                        }
                    }
                }
            } catch (JSONException e) {
                // do nothing, will be ignored below
            }
            // Only a non-empty list reaches the operations, so malformed or empty input pastes
            // nothing.
            if (copiedParamExprs.size() > 0) {
                getParamExprEditor().getDsqlParamExprOperations().pasteParameterizedExpression(copiedParamExprs);
            }
        }
    }

    protected boolean hasClipboardContent() {
        if (hasClipboard()) {
            TextTransfer textTransfer = TextTransfer.getInstance();
            Clipboard clipboard = getClipboard();
            // Reads text through TextTransfer, the transfer type the copy action writes with; null
            // means no text is available.
            String content = (String) clipboard.getContents(textTransfer);
            // Whitespace-only text counts as empty and keeps the action disabled.
            if ((content != null) && !content.trim().isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    protected String getClipboardContent() {
        TextTransfer textTransfer = TextTransfer.getInstance();
        Clipboard clipboard = getClipboard();
        // Returns the raw text, possibly null; run treats null as nothing to paste.
        return (String) clipboard.getContents(textTransfer);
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
        return hasClipboard() ? clipboardProvider.getClipboard() : null;
    }
}
