/*
 * Moves the editor selection from a map element to its nearest ancestor that has a virtual complex
 * root fragment, as found by VirtualFragmentUtils.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;

public class GoToRootVirtualExpressionAction extends DsqlMapEditorAction
{

    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.goToRootVirtualExpression");

    private DSQLMapElem mapElement;

    public GoToRootVirtualExpressionAction(DsqlMapEditorApi editor, DSQLMapElem selectedElement) {
        super(LABEL, AS_PUSH_BUTTON, editor);
        this.mapElement = selectedElement;
        // Without an element there is nothing to search from, so the action starts disabled.
        setEnabled(mapElement != null);
        setToolTipText(LABEL);
    }

    @Override
    public void run() {
        DSQLMapElem ancestor = VirtualFragmentUtils.getAncestorWithVirtualComplexRootFragment(getEditor(), mapElement);
        // When no such ancestor exists the selection is left as it was.
        if (ancestor != null)
        {
            getEditor().setSelection(new StructuredSelection(ancestor));
        }
    }

}
