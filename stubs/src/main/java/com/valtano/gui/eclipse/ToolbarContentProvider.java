// Stand-in for the host's Eclipse GUI helpers: fills a toolbar made by ToolbarBuilder
package com.valtano.gui.eclipse;

import org.eclipse.jface.action.ToolBarManager;

public interface ToolbarContentProvider {

    void fillToolBar(ToolBarManager toolbarManager);
}
