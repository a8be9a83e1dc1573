package org.talend.transform.flattener.editor;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.talend.transform.flattener.model.FlatteningModel;

/**
 * Editor bound to a FlatteningModel. Being an ISelectionProvider, it reports its selection to
 * registered listeners.
 */
public interface FlatteningEditor extends ISelectionProvider {
    /**
     * Set the flattening model for the editor.
     * 
     * @param model -
     *            the flattening model to associate with the editor.
     */
    void setModel(FlatteningModel model);

    /**
     * Get the flattening model for the editor.
     * 
     * @return the flattening model for the editor.
     */
    FlatteningModel getModel();

    void refresh();

    void refresh(FlatteningModel model);

    void expandAll();

    void collapseAll();
}
