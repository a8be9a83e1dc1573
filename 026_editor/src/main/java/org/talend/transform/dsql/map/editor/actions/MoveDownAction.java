/*
 * Moves one map element down through the editor's DSQL map operations, as a push-button action
 * with its own icon.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class MoveDownAction extends DsqlMapEditorAction
{

    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.moveDown");

    /**
     * The element fixed at construction; run always moves this one, whatever is selected later.
     */
    private DSQLMapElem mapElem;

    public MoveDownAction(DsqlMapEditorApi editor, DSQLMapElem mapElem) {
        super(LABEL, AS_PUSH_BUTTON, editor);
        this.mapElem = mapElem;
        setToolTipText(LABEL);
    }

    @Override
    public void run() {
        getEditor().getDsqlMapOperations().moveDown(mapElem);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        // Looked up by key through the activator on each call rather than set once in the
        // constructor.
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.move.down");
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

}
