/*
 * Wraps a fixed list of map elements in a push-button action that hands the list to the map
 * operations' enum symbol mapping removal when run.
 */
package org.talend.transform.dsql.mapper.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;

/**
 * Removes the enum symbol mappings of the given enums, arrays of enums and enum symbols (one
 * undoable operation).
 */
public class RemoveEnumSymbolMappingAction extends DsqlMapperAction {

    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.removeEnumSymbolMapping");

    private List<DSQLMapElem> elements;

    public RemoveEnumSymbolMappingAction(DsqlMapperServices editor, List<DSQLMapElem> elements) {
        super(LABEL, IAction.AS_PUSH_BUTTON, editor);
        // The list is kept as given and read only in run; no enabled state is derived from it
        // here, and run passes it on even when it is empty.
        this.elements = elements;
        setToolTipText(LABEL);
    }

    @Override
    public void run() {
        getEditor().getDsqlMapOperations().removeEnumSymbolMapping(elements);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }
}
