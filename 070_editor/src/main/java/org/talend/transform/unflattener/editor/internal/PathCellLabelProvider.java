/*
 * Shows each node's current path as plain text in its column; getText is protected so a subclass
 * can supply different text.
 */
package org.talend.transform.unflattener.editor.internal;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.unflattener.model.UnflatNode;

public class PathCellLabelProvider extends CellLabelProvider {

	public void update(final ViewerCell cell) {
		UnflatNode node = (UnflatNode) cell.getElement();
		cell.setText(getText(node));
	}

	protected String getText(final UnflatNode node) {
		return node.getPath();
	}
}
