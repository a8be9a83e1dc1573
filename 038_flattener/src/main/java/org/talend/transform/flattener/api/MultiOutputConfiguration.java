package org.talend.transform.flattener.api;

import java.util.HashMap;
import java.util.Map;

/**
 * this class is responsible of holding the configurations of multiple output nodes.
 *
 */
public class MultiOutputConfiguration extends AbstractFlattenerConfig {

	/**
	 * a map that has the children output nodes and there configuration.
	 * <formattedPathOfOutputNode<String>,SingleOutputConfiguration>
	 */
	private Map<String,SingleOutputConfiguration> outputNodesConfigurations = new HashMap<String,SingleOutputConfiguration>();

	/**
	 * returns the outputs configurations
	 * @return	 outputs configurations as a map <formattedPathOfOutputNode<String>,SingleOutputConfiguration>
	 */
	public Map<String,SingleOutputConfiguration> getOutputsConfigurations(){
		// The live map: FlattenerImpl iterates it to mark output nodes and reads each output's
		// configuration by path. Values may be null.
		return outputNodesConfigurations;
	}

	/**
	 * set an output node to custom configuration.
	 * the configuration is a SingleOutputConfiguration and the key is the formatted path of the output node.
	 * @param outputElementPath	the path of the output node
	 * @param config	the configuration of the output node
	 */
	public void setConfigurationByOutput(String outputElementPath, SingleOutputConfiguration config) {
		// Replaces any earlier configuration for the same path. The key must match the output
		// node's original path, or the output gets the default configuration.
		outputNodesConfigurations.put(outputElementPath, config);
	}
	
	/**
	 * set an output node without custom configuration.
	 * the value will be null in this case this value will be replaced by a default single output configuration
	 * in {@link FlattenerImpl} class.
	 * @param outputElementPath
	 */
	public void setOutput(String outputElementPath) {
		// The null value still makes this path an output and is counted by getNumberOfOutputs.
		outputNodesConfigurations.put(outputElementPath, null);
	}
	
	/**
	 * remove an output from the list of outputs
	 * @param outputElementPath
	 */
	public void removeOutput(String outputElementPath) {
		outputNodesConfigurations.remove(outputElementPath);
	}
	
	/**
	 * remove all outputs
	 */
	public void removeAllOutputs() {
		outputNodesConfigurations.clear();
	}
	
	/**
	 * return the number of outputs.
     * @return the number of outputs
	 */
	public int getNumberOfOutputs() {
		// Counts configured paths, including those with a null configuration.
		return outputNodesConfigurations.size();
	}

}
