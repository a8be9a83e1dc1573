/*
 * Toolbar checkbox that toggles whether the script view generates parameterised expressions. Its
 * checked state is always read back from the view, so the view owns the setting and the action
 * only mirrors it.
 */
package org.talend.transform.dsql.map.editor.view.script;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class GenerateParamExprAction extends UpdatableAction {

    private DsqlScriptView dsqlScriptView;

    private final static String LABEL = "Generate parameterized expression(s)";

    public GenerateParamExprAction(DsqlScriptView dsqlScriptView) {
        // Checkbox style, so the toolbar shows the current on/off state.
        super(LABEL, AS_CHECK_BOX);
        this.dsqlScriptView = dsqlScriptView;
        setToolTipText(LABEL);
        setEnabled(true);
        // Starts in step with the view's current setting.
        setChecked(dsqlScriptView.isGenerateParameterizedExpressions());
    }

    protected boolean getCheckedState() {
        return dsqlScriptView.isGenerateParameterizedExpressions();
    }

    protected boolean getEnabledState() {
        // Always enabled, whatever the view's state.
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.parameterizedExpression");
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        // Flips the view's setting, then re-reads it for the check mark instead of assuming the
        // flip took effect.
        dsqlScriptView.setGenerateParameterizedExpressions(!dsqlScriptView.isGenerateParameterizedExpressions());
        setChecked(getCheckedState());
        // The tooltip is the constant label, so it is the same in both states.
        setToolTipText(getToolTipLabel());
    }

}
