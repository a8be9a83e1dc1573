/*
 * Push-button action that asks the mapper's map operations to indent one map element's fragment.
 * It is enabled only when the editor is writable and has a current fragment element. run acts on
 * the element given at construction and does nothing if that element is null or has no fragment.
 */
package org.talend.transform.dsql.mapper.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class IndentFragmentContentAction extends UpdatableAction {

    /**
     * The same message is used for both the label and the tooltip.
     */
    private static final String LABEL = Messages.getMessage("FragmentEditor.indentFragmentAction.label"); //$NON-NLS-1$

    private DsqlMapperServices editor;

    private DSQLMapElem mapElem;

    public IndentFragmentContentAction(DsqlMapperServices editor, DSQLMapElem mapElem) {
        super(LABEL, AS_PUSH_BUTTON);
        this.editor = editor;
        this.mapElem = mapElem;
        this.setToolTipText(LABEL);
    }

    @Override
    protected boolean getEnabledState() {
        // The check uses the editor's current fragment element, not the element this action holds.
        if (editor.isReadOnly() || editor.getCurrentFragmentMapElem() == null) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        // Guards against the constructor element, which may differ from the one checked for the
        // enabled state.
        if (mapElem != null && mapElem.hasDsqlFragment()) {
            editor.getDsqlMapOperations().indentFragment(mapElem);
        }
    }

}
