/*
 * Callback that adds items to a toolbar manager built by ToolbarBuilder.
 */
package org.talend.transform.flattener.editor.rem;

import org.eclipse.jface.action.ToolBarManager;

public interface ToolbarContentProvider {

    void fillToolBar(ToolBarManager toolbarManager);

}
