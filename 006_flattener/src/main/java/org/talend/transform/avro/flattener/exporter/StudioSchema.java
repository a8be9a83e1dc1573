/*
 * Holds the Columns of one exported schema. addColumn appends to the list given to the constructor
 * or to setNodeList; the no-argument constructor leaves it null.
 */
package org.talend.transform.avro.flattener.exporter;

import java.util.List;

public class StudioSchema {
	
	List<Column> nodeList;
	
	public StudioSchema() {
		
	}
	
	public List<Column> getNodeList() {
		return nodeList;
	}
	public void setNodeList(List<Column> nodeList) {
		this.nodeList = nodeList;
	}
	public StudioSchema(List<Column> nodeList) {
		this.nodeList = nodeList;
	}
	
	public void addColumn(Column colFiled) {
		this.nodeList.add(colFiled);
	}

}
