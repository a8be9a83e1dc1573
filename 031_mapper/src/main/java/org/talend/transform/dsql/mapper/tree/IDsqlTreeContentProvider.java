/*
 * Tree content provider contract for the DSQL mapper, adding an auto-expand flag, expansion and
 * lookup of element references, and a DSQL-specific child list that the search service walks.
 */
package org.talend.transform.dsql.mapper.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;

public interface IDsqlTreeContentProvider extends ITreeContentProvider {

	boolean isAutoExpand();
	void setAutoExpand(boolean autoExpand);
	
	void expand(DsqlMapElementRef mapElementRef);
	DsqlMapElementRef getMapElementRef(DSQLMapElem mapElem);
	Object[] getDsqlChildren(Object parentElement);
	
	/**
	 * Casts each child to DSQLMapElem, so a child of another type throws ClassCastException; an
	 * empty array gives an empty list.
	 */
	default List<DSQLMapElem> getDsqlChildrenAsList(Object parentElement) {
		List<DSQLMapElem> children = new ArrayList<DSQLMapElem>();
		for (Object dsqlChild : getDsqlChildren(parentElement)) {
			children.add((DSQLMapElem)dsqlChild);
		}
		return children;
	}

}
