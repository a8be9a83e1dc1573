/*
 * Contract a Spark designer external node implements: its lifecycle (initialize, configure, open,
 * update), problem reporting, reaction to incoming schema changes, and access to its map or
 * structure path, identifier, name and component map.
 */
package org.talend.transform.components.spark;

import java.util.List;

import org.talend.core.model.components.IODataComponent;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.Problem;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.components.spark.maps.SparkComponentMap;

public interface ITDMExternalNode {

	void initialize();

	List<Problem> getProblems();

	boolean isConfigurable();

	int configure();

	int open();

	List<IElementParameter> getUnmodifiableParameters();

	void onSchemaChanged(IODataComponent incomingConnection, String connectionName, boolean schemaListener);

	void update(Node node);

	String getMapOrStructureAbsolutePath();

	TDMExternalNodeTypes getComponentIdentifier();

	/**
	 * These defaults return null, so callers must allow for nodes with no problem checker,
	 * connection context or structure representation names.
	 */
	default TDMExternalNodeProblemChecker<?> getProblemChecker() {
		return null;
	};
	
	default TDMSparkComponentConnectionContext getConnectionContext() {
		return null;
	}
	
	default String getStructureInputRepName() {
		return null;
	}
	default String getStructureOutputRepName() {
		return null;
	}

	public String getComponentName();

	public boolean isConfigured();

	public SparkComponentMap<?> getComponentMap();

}
