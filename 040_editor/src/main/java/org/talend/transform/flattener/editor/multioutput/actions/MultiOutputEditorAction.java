/*
 * Base class for the multi-output editor's toolbar buttons. A subclass passes a message key and an
 * image key: the resolved label becomes the tool tip, and the image key is looked up again on each
 * getImageDescriptor call. Subclasses decide enablement and what run does against the shared
 * editor.
 */
package org.talend.transform.flattener.editor.multioutput.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.multioutput.MultiOutputFlattenerEditor;

/**
 * A toolbar button of the multi-output editor, shown as an icon with its label as tool tip.
 */
public abstract class MultiOutputEditorAction extends UpdatableAction {

    private final String label;

    private final String imageKey;

    /**
     * Protected so that subclasses can test enablement and run their operation on this same
     * editor.
     */
    protected final MultiOutputFlattenerEditor editor;

    protected MultiOutputEditorAction(MultiOutputFlattenerEditor editor, String labelKey, String imageKey) {
        super("", AS_PUSH_BUTTON); //$NON-NLS-1$
        this.editor = editor;
        this.label = Messages.getMessage(labelKey);
        this.imageKey = imageKey;
        setToolTipText(label);
        // The subclass's getEnabledState is called from this constructor, so an override may rely
        // only on the editor field assigned above; fields declared in a subclass are not yet set
        // at this point.
        setEnabled(getEnabledState());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor(imageKey);
    }

    @Override
    protected String getToolTipLabel() {
        return label;
    }
}
