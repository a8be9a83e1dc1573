// Stand-in for the host's GUI extension point: what the studio tells the host's GUI (its items, handlers, project)
package com.valtano.gui.extensions;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.TreeItem;

public interface ITDMExtension {

    boolean isTDMItem(TreeItem treeItem);

    boolean isE4Handler(IHandler handler);

    Boolean getE4HandlerEnabled(String cmdId);

    void setE4HandlerEnabled(String cmdId, boolean enabled);

    IProject getCurrentProject();

    boolean isInRecycleBin(IResource res);
}
