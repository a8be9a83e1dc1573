package org.talend.transform.flattener.api;

import org.apache.avro.Schema;
import org.talend.transform.common.monitor.ProgressMonitor;

/**
 * Interface for the flattener, which allows to do the flattening with multiple steps.</br>
 * </p>
 * After creating a {@link Flattener}, we set the parameters and the configuration.</br>
 * 
 *             <pre>
 *              Flattener flattener = FlattenerFactory.create();
 *              flattener.setInputSchema(inputSchema);
 *              flattener.setConfiguration(config);
 *              FlattenerResult result = flattener.flatten(new SubMonitorWrapper(monitor));
 *             </pre>
 *
 */
public interface Flattener {
	
	/**
	 * Set the Avro {@link Schema} to flatten.
	 * 
	 * @param	inputSchema
	 */
	public void setInputSchema(Schema inputSchema);
	
	/**
	 * Set the flattener configuration, see {@link FlattenerConfiguration}.
	 * 
	 * @param	config	the single or multi-output configuration.
	 */
	public void setConfiguration(FlattenerConfiguration config);
	
	/**
	 * Returns the {@link Flattener} result that contains the output schema.
	 * 
	 * @param	monitor	the progress monitor
	 * @return	the {@link Flattener} result that contains the output schema
	 */
	public FlattenerResult flatten(ProgressMonitor monitor);
	
	/**
	 * Returns the input schema
	 * 
	 * @return	the input schema if it exists, null otherwise
	 */
	public Schema getInputSchema();
}
