/*
 * Top-level virtual fragment, which always reports itself as root. It holds the data that relates
 * its text to the model: an offset mapping built in the constructor, an optional generated map
 * element, and an optional map from string keys to DsqlModelObject. The complex flag starts false
 * and is set only through its setter.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import java.util.List;
import java.util.Map;

import org.talend.transform.dsql.map.model.DSQLMapElem;

public class RootVirtualFragment extends VirtualFragment {

	private boolean complex;
	private OffsetMapping offsetMapping;
	private DSQLMapElem generatedMapElem;
	/**
	 * Null until set, so hasUid2Model tells an unset map apart from an empty one.
	 */
	private Map<String, DsqlModelObject> uid2model;

	public RootVirtualFragment(String fragment, int[][] offsets, int[][] expandedOffsets,
			List<OffsetMappingNode> offsetMappingNodes) {
		super(fragment);
		// The mapping takes the three offset arguments as given, so the arrays must follow the
		// parallel layout that OffsetMapping expects.
		this.offsetMapping = new OffsetMapping(offsets, expandedOffsets, offsetMappingNodes);
	}

	@Override
	public boolean isRoot() {
		return true;
	}

	public void setComplex(boolean complex) {
		this.complex = complex;
	}

	@Override
	public boolean isComplex() {
		return complex;
	}

	/**
	 * True for every instance, because the constructor always creates the mapping and nothing
	 * resets it.
	 */
	public boolean hasOffsetMapping() {
		if (offsetMapping != null)
			return true;
		return false;
	}

	public OffsetMapping getOffsetMapping() {
		return offsetMapping;
	}

	public boolean hasGeneratedMapElem() {
		if (generatedMapElem != null)
			return true;
		return false;
	}

	public DSQLMapElem getGeneratedMapElem() {
		return generatedMapElem;
	}

	public void setGeneratedMapElem(DSQLMapElem generatedMapElem) {
		this.generatedMapElem = generatedMapElem;
	}

	public boolean hasUid2Model() {
		if (uid2model != null)
			return true;
		return false;
	}

	public Map<String, DsqlModelObject> getUid2model() {
		return uid2model;
	}

	public void setUid2model(Map<String, DsqlModelObject> uid2model) {
		this.uid2model = uid2model;
	}
}
