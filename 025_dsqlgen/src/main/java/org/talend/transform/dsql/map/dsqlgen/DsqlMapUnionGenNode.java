/*
 * Union generator over a map's entries; it passes true to the shared parent constructor and is
 * filled in one call by DsqlMapGenNode.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlMapUnionGenNode extends AbstractDsqlUnionGenNode {

	public DsqlMapUnionGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem,
			DsqlScriptGenConfig config) {
		super(mapInfoProvider, dsqlMap, mapElem, true, config);
	}

	/**
	 * Appends to any entries already present, so repeated calls accumulate.
	 */
	public void setEntriesGenNode(List<? extends DsqlBaseGenNode> entriesGenNodes) {
		this.genNodes.addAll(entriesGenNodes);
	}

	public boolean hasSingleEntryGenNode() {
		if (genNodes.size() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Intended for use after hasSingleEntryGenNode returns true; with several entries it returns
	 * only the first.
	 */
	public DsqlBaseGenNode getSingleEntryGenNode() {
		return genNodes.get(0);
	}

}
