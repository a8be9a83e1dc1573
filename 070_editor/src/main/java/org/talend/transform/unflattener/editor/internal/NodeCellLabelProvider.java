/*
 * Renders each tree node as styled text plus an icon. update first decides whether the node should
 * show its original name in parentheses after its current one. That happens only for field,
 * primitive array or primitive group-by nodes whose name was changed. The same flag then drives
 * both the label text and the style ranges, so the two must stay in step. Root, group-by and array
 * labels carry extra bracketed annotations taken from the controller. Nodes whose original path
 * was registered as deleted get a grey icon, and callers manage that set through the register,
 * unregister and clear methods.
 */
package org.talend.transform.unflattener.editor.internal;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflattenerEditorPlugin;
import org.talend.transform.unflattener.editor.UnflatteningModelController;
import org.talend.transform.unflattener.model.UnflatNode;

public class NodeCellLabelProvider extends StyledCellLabelProvider {

	private static final String NBR_OF_PRIM_BEGIN = "("; //$NON-NLS-1$

	private static final String NBR_OF_PRIM_END = ")"; //$NON-NLS-1$

	private static final String SPACES = "   "; //$NON-NLS-1$

	private static final String SPACE = " "; //$NON-NLS-1$

	private static final String SEP = "/"; //$NON-NLS-1$

	private static final String LOOP_ON = Messages.getMessage("unflattener.editor.NodeCellLabelProvider.loopOn"); //$NON-NLS-1$

	private UnflatteningModelController controller;

	/**
	 * Original paths of nodes marked as deleted; because this is a set, registering the same path
	 * twice keeps a single entry.
	 */
	private Set<String> deletedNode = new HashSet<String>();

	public NodeCellLabelProvider(final UnflatteningModelController controller) {
		this.controller = controller;
	}

	@Override
	public void update(final ViewerCell cell) {

		UnflatNode node = (UnflatNode) cell.getElement();

		// Example: a field renamed from "city" to "town" gives display true and the text "town
		// (city)"; a field that was never renamed gives false.
		boolean display = (node.isField() || node.isPrimitiveArray() || node.isPrimitiveGroupby())
				&& !node.getName().equals(node.getOriginalName());

		cell.setText(getText(node, display));
		cell.setImage(getImage(node));
		cell.setStyleRanges(getStyleRanges(node, display));

		super.update(cell);
	}

	private String getName(final UnflatNode node) {

		StringBuffer buf = new StringBuffer();
		// Only ROOT, GROUP_BY and ARRAY get decorated labels. Other types, and ROOT when there is
		// no controller, fall through to the plain name.
		switch (node.getType()) {
		case ROOT:
			if (controller != null) {
				buf.append(node.getName());
				buf.append(SPACES);
				buf.append("["); //$NON-NLS-1$
				buf.append(LOOP_ON);
				buf.append(SPACE);
				buf.append(SEP + controller.getInputRootName());
				buf.append("]"); //$NON-NLS-1$
				return buf.toString();
			}
			break;
		case GROUP_BY:
			String groupbyPath = node.getGroupByPath();
			// The key name is the last segment of the group-by path, so "/a/b/key" gives "key"; a
			// path without "/" yields the whole string because lastIndexOf returns -1.
			String groupbyKeyName = groupbyPath.substring(groupbyPath.lastIndexOf(SEP) + 1);
			buf.append(node.getName());
			buf.append(" (0:*)");
			buf.append(SPACE);
			buf.append("[");
			buf.append(Messages.getMessage("unflattener.editor.NodeCellLabelProvider.groupby"));
			buf.append(SPACE);
			buf.append(groupbyKeyName);
			buf.append("]"); //$NON-NLS-1$
			return buf.toString();
		case ARRAY:
			buf.append(node.getName());
			buf.append(" (0:*)");
			if (controller != null) {
				buf.append(SPACES);
				buf.append("["); //$NON-NLS-1$
				buf.append(LOOP_ON);
				buf.append(SPACE);
				buf.append(SEP + controller.getInputRootName());
				// The row segment is appended only when the controller reports a row name, giving
				// ".../root/row]" or just ".../root]".
				if (controller.getInputRowName() != null) {
					buf.append(SEP + controller.getInputRowName());
				}
				buf.append("]"); //$NON-NLS-1$
			}
			return buf.toString();
		default:
			break;
		}

		return node.getName();
	}

	private String getText(final UnflatNode node, final boolean display) {

		String name = getName(node);

		if (display) {
			return name + SPACES + NBR_OF_PRIM_BEGIN + node.getOriginalName() + NBR_OF_PRIM_END;

		} else {
			return name;
		}
	}

	private Image getImage(final UnflatNode node) {

		switch (node.getType()) {
		case ROOT:
		case RECORD:
		case FIELD:
			// Deletion is looked up by original path, so the grey icon still shows after the node
			// has been renamed.
			if (isDeletedNode(node.getOriginalPath())) {
				return UnflattenerEditorPlugin.getImage("org.talend.transform.unflattener.editor.images.elemGrey");
			}
			return UnflattenerEditorPlugin.getImage("org.talend.transform.unflattener.editor.images.elem");
		case GROUP_BY:
			return UnflattenerEditorPlugin.getImage("org.talend.transform.unflattener.editor.images.groupByElem");
		case ARRAY:
			return UnflattenerEditorPlugin.getImage("org.talend.transform.unflattener.editor.images.arrayElem");
		default:
			return null;
		}

	}

	private StyleRange[] getStyleRanges(final UnflatNode node, final boolean display) {

		// The text is rebuilt with the same flag as in update, so the indexes below match the text
		// actually displayed.
		String text = getText(node, display);
		int nameLength = node.getName().length();
		// The last "(" marks where the parenthesized original name begins; this index is used only
		// when display is true.
		int startIndex = text.lastIndexOf(NBR_OF_PRIM_BEGIN);
		// The +2 covers the two parentheses, so for "city" the italic range spans the 6 characters
		// of "(city)".
		int originalNameLength = node.getOriginalName().length() + 2;

		int styleNbr = 1;
		if (display) {
			styleNbr++;
		}
		StyleRange[] styles = new StyleRange[styleNbr];

		Color foregroundColor = null;
		// Elements the controller reports as being cut are drawn grey; otherwise a null colour
		// keeps the default foreground.
		if (controller != null && controller.isCuttingElement(node)) {
			foregroundColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
		}
		Color backgroundColor = null;
		Color darkGrayColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);

		if (display) {
			// With display on, the current-name prefix gets the normal style and the parenthesized
			// original name is drawn dark grey and italic.
			styles[0] = new StyleRange(0, nameLength, foregroundColor, backgroundColor);
			styles[1] = new StyleRange(startIndex, originalNameLength, darkGrayColor, backgroundColor, SWT.ITALIC);
		} else {
			styles[0] = new StyleRange(0, text.length(), foregroundColor, backgroundColor);
		}

		return styles;
	}

	/**
	 * Registers a newly deleted node.
	 * 
	 * @param originalPaths
	 */
	public void registerDeletedNode(final String originalPaths) {
		deletedNode.add(originalPaths);
	}

	/**
	 * Removes a deleted node if it was previously registered.
	 * 
	 * @param originalPaths
	 */
	public void unregisterDeletedNode(final String originalPaths) {
		deletedNode.remove(originalPaths);
	}

	public void clearDeletedNodes() {
		deletedNode.clear();
	}

	/**
	 * @return true if the original path is marked as being a newly deleted node.
	 */
	public boolean isDeletedNode(final String originalPath) {
		return deletedNode.contains(originalPath);
	}

}
