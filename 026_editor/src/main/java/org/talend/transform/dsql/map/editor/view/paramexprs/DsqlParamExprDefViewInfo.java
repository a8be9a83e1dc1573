/*
 * Holds the definition view's structured selection. hasSelection checks only for a non-null
 * reference, so an empty selection object still counts as a selection.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.jface.viewers.IStructuredSelection;

public class DsqlParamExprDefViewInfo {
    
    private IStructuredSelection selection;
    
    public boolean hasSelection() {
        if( this.selection != null ) {
            return true;
        }
        return false;
    }

    public IStructuredSelection getSelection() {
        return this.selection;
    }

    public void setSelection(IStructuredSelection selection) {
        this.selection = selection;
    }

}
