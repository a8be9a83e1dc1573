/*
 * Labels each tree node as its name followed by its element type in brackets, as in "name
 * [elemType]".
 */
package org.talend.transform.dsql.map.editor.view.debug;

import org.eclipse.jface.viewers.LabelProvider;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlModelTreeLabelProvider extends LabelProvider {

	public DsqlModelTreeLabelProvider() {
		super();
	}

	@Override
	public String getText( Object element ) {
		// The cast requires every node to be a DSQLMapElem.
		DSQLMapElem mapElem = (DSQLMapElem) element;
		StringBuilder buf = new StringBuilder();
		buf.append( mapElem.getName());
		buf.append( " [" ).append( mapElem.getElemType()).append( "]");
		return buf.toString();
	}

}
