package org.talend.transform.unflattener.model.internal.edit;

/**
 * Listener on model changes.
 */
public interface UnflatteningModelListener {

    /**
     * Invoked when the unflattening model has changed
     */
    void onModelChanged();
}
