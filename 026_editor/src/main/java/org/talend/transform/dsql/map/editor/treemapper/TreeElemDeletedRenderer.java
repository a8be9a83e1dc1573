/*
 * Adds a PaintItem listener to a tree viewer's tree that draws a 2-pixel black strikethrough
 * across each item whose DSQLMapElem data is marked deleted. Each setup call adds another
 * listener.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class TreeElemDeletedRenderer {

	public void setup(TreeViewer viewer) {
		viewer.getTree().addListener(SWT.PaintItem, e -> {
			TreeItem treeItem = (TreeItem) e.item;
			DSQLMapElem mapElem = (DSQLMapElem) treeItem.getData();
			if (mapElem != null && mapElem.isDeleted()) {
				Rectangle bounds = e.getBounds();
				GC gc = e.gc;
				gc.setAntialias(SWT.ON);
				gc.setLineWidth(2);
				gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				int x1 = bounds.x;
				// The line sits 2 pixels below the vertical middle of the item, so bounds with y
				// 10 and height 20 give y 22.
				int y = bounds.y + bounds.height / 2 + 2;
				int x2 = bounds.x + bounds.width;
				// draw strikethrough line
				gc.drawLine(x1, y, x2, y);
			}
		});
	}
}
