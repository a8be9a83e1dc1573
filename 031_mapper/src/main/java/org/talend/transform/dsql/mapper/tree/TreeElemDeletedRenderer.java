/*
 * Draws a 2-pixel black line through each tree item whose DSQLMapElem is marked deleted, using a
 * PaintItem listener that setup adds to the viewer's tree.
 */
package org.talend.transform.dsql.mapper.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class TreeElemDeletedRenderer {
	
	public void setup (TreeViewer viewer) {

		// Strike through the items of deleted elements
		viewer.getTree().addListener(SWT.PaintItem, e -> {

			TreeItem treeItem = (TreeItem)e.item;
			// Items with no data are skipped.
			DSQLMapElem mapElem = (DSQLMapElem)treeItem.getData();
			if (mapElem != null && mapElem.isDeleted()) {

				Rectangle bounds = new Rectangle(
						e.x, e.y, e.width, e.height);

				GC gc = e.gc;
				gc.setAntialias(SWT.ON);	
				gc.setLineWidth (2);
				gc.setForeground (Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				int x1 = bounds.x;
				// Slightly below the middle: an item at y 100 with height 20 gets its line at y
				// 112.
				int y = bounds.y + bounds.height/2 + 2;
				int x2 = bounds.x + bounds.width;
				gc.drawLine (x1, y, x2, y);
			}
		});
	}
}
