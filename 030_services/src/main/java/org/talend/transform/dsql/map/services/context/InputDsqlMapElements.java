/*
 * Holds the map elements a path resolves to, one or several, with queries that tell a single
 * result from multiple ones.
 */
package org.talend.transform.dsql.map.services.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMapElem;

public class InputDsqlMapElements {
	
	private List<DSQLMapElem> mapElems = new ArrayList<>();
	
	public InputDsqlMapElements(DSQLMapElem mapElem) {
		mapElems.add(mapElem);			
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
	 * Compares by identity, and matches only when exactly one element is held.
	 */
	public boolean isMapElem(DSQLMapElem mapElem) {
		if (isSingleElement() && mapElem == getMapElem()) {
			return true;	
		}
		return false;
	}
	
	/**
	 * Returns the first element; on an empty list ArrayList.get throws IndexOutOfBoundsException,
	 * so callers should check hasMapElem first.
	 */
	public DSQLMapElem getMapElem() {
		return mapElems.get(0);
	}
	
	public List<DSQLMapElem> getMapElems() {
		return Collections.unmodifiableList(mapElems);
	}	
}
