package org.talend.transform.dsql.map.editor;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Base of the contributions to the DSQL map editor's main toolbar (extension point
 * dsqlMapEditorMainToolbarExtension). DsqlMapEditorContributor initializes them in ascending
 * order id; each fills the toolbar in contributeToToolBar.
 */
public abstract class AbstractDsqlMapEditorContributor extends EditorActionBarContributor {

    private final int orderId;

    protected AbstractDsqlMapEditorContributor(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderId() {
        return orderId;
    }
}
