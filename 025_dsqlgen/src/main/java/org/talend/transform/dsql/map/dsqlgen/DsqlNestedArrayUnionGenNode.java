/*
 * Union generator for the items of a nested array; it passes false to the shared parent
 * constructor and keeps items in the order addItemGenNode receives them.
 */
package org.talend.transform.dsql.map.dsqlgen;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlNestedArrayUnionGenNode extends AbstractDsqlUnionGenNode {

	public DsqlNestedArrayUnionGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem,
			DsqlScriptGenConfig config) {
		super(mapInfoProvider, dsqlMap, mapElem, false, config);
	}

	public void addItemGenNode(DsqlBaseGenNode itemGenNode) {
		this.genNodes.add(itemGenNode);
	}

}
