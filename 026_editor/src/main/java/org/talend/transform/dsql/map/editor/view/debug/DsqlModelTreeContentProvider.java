/*
 * Feeds a tree viewer with one side of a map: given an editor API as input, the root is the map's
 * input or output element according to the side. Children, parents and child tests come from the
 * map model utilities, with splits unrolled into the child list. Any object other than a map
 * element has no children and no parent.
 */
package org.talend.transform.dsql.map.editor.view.debug;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlModelTreeContentProvider implements ITreeContentProvider {

	private static final Object[] NO_ELEMENTS = new Object[] {};

	private TreeMapper.Side side;

	public DsqlModelTreeContentProvider( TreeMapper.Side side ) {
		this.side = side;
	}

	@Override
	public Object[] getElements( Object inputElement ) {
		if ( inputElement instanceof DsqlMapEditorApi ) {
			DsqlMapEditorApi editor = (DsqlMapEditorApi) inputElement;
			DSQLMap map = editor.getDsqlMap();
			// A left side shows the input element, any other side the output element; an absent
			// root yields an empty tree.
			Object root = side.isLeft() ? map.getInputMapElem(): map.getOutputMapElem();
			return root != null ? new Object[] { root } : NO_ELEMENTS;
		}
		// Any other input is treated as a parent element, so a map element input shows its
		// children and null shows nothing.
		return getChildren( inputElement);
	}

	@Override
	public Object[] getChildren( Object parentElement ) {
		if ( parentElement instanceof DSQLMapElem )
			return DSQLMapModelUtils.getChildrenWithUnrolledSplits( ( DSQLMapElem ) parentElement ).toArray();
		return NO_ELEMENTS;
	}

	@Override
	public Object getParent( Object element ) {
		if ( element instanceof DSQLMapElem )
			return DSQLMapModelUtils.getParent( ( DSQLMapElem ) element );
		return null;
	}

	@Override
	public boolean hasChildren( Object element ) {
		if ( element instanceof DSQLMapElem )
			return DSQLMapModelUtils.hasChildren(  ( DSQLMapElem ) element );
		return false;
	}

}
