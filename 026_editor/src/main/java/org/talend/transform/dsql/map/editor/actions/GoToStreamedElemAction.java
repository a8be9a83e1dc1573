/*
 * Selects in the editor the map element that holds the streaming configuration.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLStreamingConfig;

public class GoToStreamedElemAction extends DsqlMapEditorAction
{

    private static final String LABEL = Messages.getMessage("DsqlMapEditorAction.goToStreamedElem");

    public GoToStreamedElemAction(DsqlMapEditorApi editor) {
        super(LABEL, AS_PUSH_BUTTON, editor);
        setToolTipText(LABEL);
    }

    @Override
    public void run() {
        // The holder is stored only as an ID in the map's streaming configuration, so it is
        // resolved to the element through the editor's ID resolver before being wrapped in a
        // selection.
        DSQLStreamingConfig streamingConfig = getEditor().getDsqlMap().getStreamingConfig();
        String holderId = streamingConfig.getHolderId();
        DSQLMapElem holder = getEditor().getDsqlMapIdResolver().get(holderId);
        getEditor().setSelection(new StructuredSelection(holder));
    }

    /**
     * Same text as the label and tooltip.
     */
    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

}
