/*
 * Lets a client give the tab folder a popup menu, filled just before it shows, and set key
 * bindings on each DocViewer.
 */
package org.talend.transform.doc.viewer.multi;

import org.eclipse.jface.action.IMenuManager;
import org.talend.transform.doc.viewer.DocViewer;

public interface MultiDocViewerConfiguration {
	boolean hasPopupMenu();

	void fillPopupMenu(IMenuManager menu);

	/**
	 * Configure key bindings for the DocViewer
	 */
	void configureKeyBindings(DocViewer viewer);
}
