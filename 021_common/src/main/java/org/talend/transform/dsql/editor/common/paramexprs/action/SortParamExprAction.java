/*
 * Toggles sorting of the parameterized expression list as a radio-style action that is always
 * enabled. Its checked state mirrors the editor's sorted flag: it is set at construction and
 * re-read on every update, while run flips that flag in the editor.
 */
package org.talend.transform.dsql.editor.common.paramexprs.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonActivator;
import org.talend.transform.dsql.editor.common.Messages;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;

public class SortParamExprAction extends AbstractParamExprEditorAction {

    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.sortParamExprsAction.label");
    /** The sortParamExpr action tooltip */
    private static final String TOOLTIP = Messages.getMessage("DsqlParamExprEditor.sortParamExprsAction.tooltip");

    /**
     * Constructor
     */
    public SortParamExprAction(DsqlParamExprEditorApi paramExprEditor) {
        super(paramExprEditor, LABEL, IAction.AS_RADIO_BUTTON);
        setToolTipText(TOOLTIP);
        // getEnabledState always returns true here, so the action starts enabled.
        setEnabled(getEnabledState());
        setChecked(getCheckedState());
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getImageDescriptor()
    */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlEditorCommonActivator.getImageDescriptor("org.talend.transform.dsql.editor.common.images.sortParamExpr");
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
        return true;
    }

    /**
     * @return true if the parameterized expressions are sorted.
     */
    protected boolean getCheckedState() {
        return getParamExprEditor().areParamExprsSorted();
    }

    @Override
    public void update() {
        // Refreshes the check mark from the editor before the inherited update, so the button
        // shows the flag even when it was changed elsewhere.
        setChecked(getCheckedState());
        super.update();
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#run()
    */
    @Override
    public void run() {
        // The flag is read from the editor rather than from this action's checked state, so each
        // run inverts the editor's actual value: sorted becomes unsorted, and unsorted becomes
        // sorted.
        boolean sorted = getParamExprEditor().areParamExprsSorted(); 
        getParamExprEditor().setParamExprsSorted(!sorted);
    }
}
