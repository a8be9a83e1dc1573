/*
 * Answers questions the DSQL generator asks about each map element's fragment. The answers come
 * from the editor's live fragment state, reached through DsqlMapApi. The fragment store is fetched
 * again on every call instead of being cached, and each query returns null or false when the
 * element has no stored node or errors.
 */
package org.talend.transform.dsql.map.editor.fragments;

import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.dsql.map.dsqlgen.IFragmentInfoProvider;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DsqlMapEditorFragmentInfoProvider implements IFragmentInfoProvider {
	
	private DsqlMapApi dsqlMapApi;
	
	public DsqlMapEditorFragmentInfoProvider(DsqlMapApi dsqlMapApi) {
		this.dsqlMapApi = dsqlMapApi;
	}
	
	protected DsqlFragments getFragments() {
		return dsqlMapApi.getDsqlFragments();
	}

	@Override
	public String getIdentifyingPath(DSQLMapElem targetMapElem) {
		String path = dsqlMapApi.getDsqlMapElemPaths().getAbsolutePath(targetMapElem);
		if (path == null) {
			path = DSQLMapModelUtils.getIdentifyingPath(targetMapElem);
		}
		return path;
	}
	
	/**
	 * True only for non-null text that still holds characters after trimming. A fragment of just
	 * spaces counts as absent.
	 */
	public boolean hasFragment(DSQLMapElem targetMapElem) {
		if (targetMapElem.getDsqlFragment() != null && !targetMapElem.getDsqlFragment().trim().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A stored node whose type is NONE is not treated as a valid fragment.
	 */
	public boolean hasValidFragment(DSQLMapElem targetMapElem) {
		if (getFragments().hasFragmentNode(targetMapElem) && getFragments().getFragmentNode(targetMapElem).getType() != FragmentNode.Type.NONE) {
			return true;
		} else {
			return false;
		}
	}

	public FragmentNode getFragmentNode(DSQLMapElem targetMapElem) {
		return (getFragments().hasFragmentNode(targetMapElem)) ? getFragments().getFragmentNode(targetMapElem) : null;
	}

	public FragmentNode.Type getFragmentType(DSQLMapElem targetMapElem) {
		return getFragments().hasFragmentNode(targetMapElem) ? getFragments().getFragmentNode(targetMapElem).getType() : null ;
	}

	/**
	 * Stored errors count only when they include a parser exception. Errors kept without one give
	 * false.
	 */
	public boolean hasFragmentError(DSQLMapElem targetMapElem) {
		return getFragments().hasFragmentErrors(targetMapElem) ? getFragments().getFragmentErrors(targetMapElem).hasParserException() : false ;
	}

	public FragmentParserException getFragmentError(DSQLMapElem targetMapElem) {
		return getFragments().hasFragmentErrors(targetMapElem) ? getFragments().getFragmentErrors(targetMapElem).getParserException() : null ;
	}

}
