/*
 * Holds the map elements that an input lookup resolved to, in insertion order, and tells whether
 * none, one or several matched; callers receive only a read-only view of the list.
 */
package org.talend.transform.dsql.map.editor.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMapElem;

public class InputDsqlMapElements {
	private List<DSQLMapElem> mapElems = new ArrayList<DSQLMapElem>();

	public InputDsqlMapElements(DSQLMapElem mapElem) {
		this.mapElems.add(mapElem);
	}

	public InputDsqlMapElements(List<DSQLMapElem> mapElems) {
		this.mapElems.addAll(mapElems);
	}

	public boolean hasMapElem() {
		return !mapElems.isEmpty();
	}

	public boolean isMultipleElements() {
		if (mapElems.size() > 1) {
			return true;
		}
		return false;
	}

	public boolean isSingleElement() {
		if (mapElems.size() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Compares by identity and is true only when exactly one element is held.
	 */
	public boolean isMapElem(DSQLMapElem mapElem) {
		if (isSingleElement() && mapElem == getMapElem()) {
			return true;
		}
		return false;
	}

	/**
	 * Throws IndexOutOfBoundsException when the list is empty, so check hasMapElem first.
	 */
	public DSQLMapElem getMapElem() {
		return mapElems.get(0);
	}

	public List<DSQLMapElem> getMapElems() {
		return Collections.unmodifiableList(mapElems);
	}
}
