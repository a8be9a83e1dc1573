/*
 * Push-button action that turns streaming on for one map element through the editor's map
 * operations when run. It is enabled from construction and uses its label as both its text and its
 * tooltip.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class EnableStreamingAction extends DsqlMapEditorAction {

    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.enableStreaming");

    private DSQLMapElem        mapElem;

    public EnableStreamingAction(DsqlMapEditorApi editor, DSQLMapElem mapElem) {
        super(LABEL, IAction.AS_PUSH_BUTTON, editor);
        this.mapElem = mapElem;
        setEnabled(true);
        setToolTipText(LABEL);
    }

    @Override
    public void run() {
        getEditor().getDsqlMapOperations().enableStreaming(mapElem);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

}
