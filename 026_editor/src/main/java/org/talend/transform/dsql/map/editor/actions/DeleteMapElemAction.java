/*
 * Push-button action that deletes the map elements given at construction through the editor's map
 * operations. It shows the delete icon and uses its label as its tooltip.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DeleteMapElemAction extends DsqlMapEditorAction {
    
    /**
     * Callers pass one of these two labels as the label argument, so the same class serves both a
     * plain delete and the deletion of invalid elements.
     */
    public static final String              LABEL_DELETE = Messages.getMessage("DsqlMapEditorAction.delete");
    public static final String LABEL_DELETE_INVALID_ELEM = Messages.getMessage("DsqlMapEditorAction.deleteInvalidMapElements");
    
    /**
     * Kept as passed; run hands the whole array to a single delete call.
     */
    private DSQLMapElem[] mapElements;

    public DeleteMapElemAction(DsqlMapEditorApi editor, String label,
            DSQLMapElem... mapElements) {
        super(label, IAction.AS_PUSH_BUTTON, editor);
        this.mapElements = mapElements;
        setEnabled(true);
        setToolTipText(label);
    }

    @Override
    public void run() {
        getEditor().getDsqlMapOperations().delete(mapElements);
    }
    
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.delete");
    }
    
    @Override
    protected String getToolTipLabel() {
        // Returns the tooltip set in the constructor, which is the label passed in.
        return getToolTipText();
    }

}
