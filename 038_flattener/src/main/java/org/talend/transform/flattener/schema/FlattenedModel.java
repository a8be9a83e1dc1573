/*
 * Read-only view of a flattened model's name and of its warnings about over-long column names.
 */
package org.talend.transform.flattener.schema;

import org.eclipse.core.runtime.IStatus;

public interface FlattenedModel {
	
	public String getName();
	
	public boolean hasOutOfSizeStatus();
	
	public IStatus getOutOfSizeStatus();

}
