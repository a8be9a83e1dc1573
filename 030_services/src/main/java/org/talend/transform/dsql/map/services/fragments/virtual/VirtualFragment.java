/*
 * Base class for root and nested fragments. It holds the fragment text given at construction and
 * an optional parsed model set later, and leaves the root and complex flags to subclasses.
 * toString reports both flags, the text and the model.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import org.talend.maplang.fragment.parser.model.FragmentNode;

public abstract class VirtualFragment {

	private String fragment;
	/**
	 * Null until setVirtualModel is called; hasModel reports which case holds.
	 */
	private FragmentNode model;

	protected VirtualFragment(String fragment) {
		this.fragment = fragment;
	}

	public abstract boolean isRoot();

	public abstract boolean isComplex();

	public void setVirtualModel(FragmentNode virtualModel) {
		this.model = virtualModel;
	}

	public boolean hasModel() {
		if (model != null)
			return true;
		return false;
	}

	public FragmentNode getModel() {
		return model;
	}

	/**
	 * Null, empty or whitespace-only text counts as invalid; for example, a string of two spaces
	 * returns false.
	 */
	public boolean hasValidFragment() {
		if (fragment == null || fragment.trim().isEmpty())
			return false;
		return true;
	}

	public String getFragment() {
		return fragment;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("VirtualFragment [");
		sb.append("root=").append(isRoot());
		sb.append(", complex=").append(isComplex());
		sb.append(", fragment=").append(fragment);
		sb.append(", model=").append(model);
		sb.append("]");
		return sb.toString();
	}
}
