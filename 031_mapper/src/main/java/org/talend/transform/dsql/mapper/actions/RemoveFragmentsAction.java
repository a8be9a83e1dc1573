/*
 * Push-button action that hands the selected output elements to the map operations' fragment
 * removal, and is disabled when the selection is empty.
 */
package org.talend.transform.dsql.mapper.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;

/**
 * Removes the DSQL fragments of the selected output elements (one undoable operation).
 */
public class RemoveFragmentsAction extends DsqlMapperAction {

    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.removeFragments");

    private List<DSQLMapElem> mapElements;

    public RemoveFragmentsAction(DsqlMapperServices editor, List<DSQLMapElem> mapElements) {
        super(LABEL, IAction.AS_PUSH_BUTTON, editor);
        this.mapElements = mapElements;
        // mapElements must not be null, since isEmpty is called on it here and again in run; the
        // enabled state is set only once, at construction.
        setEnabled(!mapElements.isEmpty());
        setToolTipText(LABEL);
    }

    @Override
    public void run() {
        // Checked again because run is public and can be called whatever the enabled state is; an
        // empty list never reaches removeFragments.
        if (!mapElements.isEmpty()) {
            getEditor().getDsqlMapOperations().removeFragments(mapElements);
        }
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }
}
