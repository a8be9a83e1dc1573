package org.talend.transform.avro.flattener.map.builder;

import org.talend.transform.avro.flattener.schema.Column;

/**
 * Customizing policy
 */
public interface FlatteningMapBuilderPolicy {

	/**
	 * @param column
	 * @return whether we must generate mapping expressions for the column
	 */
	boolean generateMappingExpressions(Column column);	
	
}
