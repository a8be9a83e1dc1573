/*
 * Holds what a test run produced: the map, the output results and their representation configs
 * keyed by output sample path, and an execution status. One constructor sets the result side and
 * the other only the status. The status can also be attached later through setExecutionStatus, so
 * callers check hasResult and hasExecutionStatus before reading.
 */
package org.talend.transform.dsql.map.editor.testrun;

import java.util.Map;

import javax.xml.transform.Result;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.io.config.RepConfigBase;
import org.talend.transform.runtime.common.MapExecutionStatus;

/**
 * Simple class which encapsulate DSQL Map Test Run Output attributes
 *
 * @see DsqlTestRunInput
 */
public class DsqlTestRunOutput {

    private DSQLMap dsqlMap;
    private MapExecutionStatus executionStatus;
    private Map<String, Result> results; //outputSamplePath -> Result,  multi sample case
    private Map<String, RepConfigBase<?>> outputRepConfigs; //outputSamplePath -> RepConfigBase, multi sample case

    public DsqlTestRunOutput(DSQLMap dsqlMap, Map<String, Result> results,
    	Map<String, RepConfigBase<?>> outputRepConfigs) {

    	this.dsqlMap = dsqlMap;
		this.results = results;
		this.outputRepConfigs = outputRepConfigs;
    }

    public DsqlTestRunOutput(MapExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    public DSQLMap getDsqlMap(){
		return dsqlMap;
	}

    public boolean hasResult(){
    	if (results != null && !results.isEmpty()){
    		return true;
    	}else{
    		return false;
    	}
    }

    public Map<String, Result> getResults() {
    	return results;
	}

	/**
	 * Valid only when exactly one result exists. Zero results, a null map, or two or more results
	 * (for example keys for two output samples) throw IllegalStateException.
	 */
	public Result getSingleResult() {
		if (results == null || results.isEmpty() || results.size() > 1){
			throw new IllegalStateException();
		}else{
			return results.values().iterator().next();
		}
	}

	public void setExecutionStatus(MapExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;

    }

    public boolean hasExecutionStatus() {
        return executionStatus != null;
    }

    public MapExecutionStatus getExecutionStatus() {
        return executionStatus;
    }

	public Map<String, RepConfigBase<?>> getOutputRepConfigs() {
		return outputRepConfigs;
	}

}
