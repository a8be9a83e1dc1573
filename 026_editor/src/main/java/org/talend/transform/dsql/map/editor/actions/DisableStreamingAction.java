/*
 * Push-button action that turns streaming off for one map element by calling the editor's map
 * operations when run. It is enabled from construction and uses its label as both its text and its
 * tooltip.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DisableStreamingAction extends DsqlMapEditorAction {

    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.disableStreaming");

    private DSQLMapElem        mapElem;

    public DisableStreamingAction(DsqlMapEditorApi editor, DSQLMapElem mapElem) {
        super(LABEL, IAction.AS_PUSH_BUTTON, editor);
        this.mapElem = mapElem;
        setEnabled(true);
        setToolTipText(LABEL);
    }

    @Override
    public void run() {
        getEditor().getDsqlMapOperations().disableStreaming(mapElem);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

}
