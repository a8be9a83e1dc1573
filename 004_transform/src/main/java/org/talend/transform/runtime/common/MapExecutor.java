package org.talend.transform.runtime.common;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Every call after setUp names its execution by key, so one executor can hold several prepared
 * executions at once. Sources, results and properties may be set before or after setUp. After
 * freeExecutionResources the key can no longer be executed. executeToStream gives a stream that
 * can be read only once.
 */
public interface MapExecutor extends CommonExecutor {

    /**
     * Prepares executor for execution of specified map. Executor should later be used by retrieving
     * execution by specified name. You can also set environment for the map
     * by setting source, result, execution properties, binded values before or after calling this method.
     *
     * @param executionKey name of map for eventual execution
     * @param map map executable by executor
     * @return same instance of executor in order to chain calls
     * @throws MapConfigurationException if configuration of map has errors and cannot be used for execution
     */
    MapExecutor setUp(String executionKey, MapLocation map) throws MapConfigurationException;

    /**
     * Sets source of prepared map execution.
     *
     * @param executionKey execution of map for which the source should be set
     * @param source what to set as source
     * @return same instance of executor in order to chain calls
     */
    MapExecutor setSource(String executionKey, Source source);

    /**
     * Sets object source of prepared map execution.
     *
     * @param executionKey execution of map for which the source should be set
     * @param source what to set as source. Content should be compatible to input type of a port.
     * @return same instance of executor in order to chain calls
     */
    MapExecutor setObjectSource(String executionKey, Object source);

    /**
     * Sets result of prepared execution
     *
     * @param executionKey execution of map for which the result should be set
     * @param result result for port
     * @return same instance of executor in order to chain calls
     */
    MapExecutor setResult(String executionKey, Result result);

    /**
     * Sets result of prepared execution.
     *
     * @param executionKey A key corresponding the correct execution instance
     * @param result a POJO for the result
     * @return same instance of executor in order to chain calls
     */
    MapExecutor setObjectResult(String executionKey, Object result);

    /**
     * Sets result of prepared execution.
     *
     * @param executionKey A key corresponding the correct execution instance
     * @param result validatable from the executor passed at each iteration over data
     * @return same instance of executor in order to chain calls
     */
    MapExecutor setObjectResult(String executionKey, CallbackResult result);

    /**
     * Sets sources for certain modules of prepared map execution.
     *
     * @param executionKey
     * @param sources mapping of port ID's to what to set to set as source at hand
     * @return same instance of executor in order to chain calls
     */
    MapExecutor setSources(String executionKey, Map<String, Source> sources);

    /**
     * Sets results for certain modules of prepared map execution.
     *
     * @param executionKey context execution ID
     * @param results mapping of port Name's to what to set as result
     * @return same instance of executor in order to chain calls
     */
    MapExecutor setResults(String executionKey, Map<String, Result> results);

    /**
     * Sets execution properties for certain execution.
     *
     * @param executionKey ID of execution for which properties have to be set
     * @param executionProperties properties to set
     * @return same instance of executor in order to chain calls
     */
    MapExecutor setExecutionProperties(String executionKey, Map<String,Object> executionProperties);

    /**
     * Starts or restarts the execution for specified prepared map execution. It's required that all ports
     * in a map have their sources set.
     *
     * @param executionKey execution of map to be executed
     * @return status of executed map
     * @throws MapConfigurationException in case of invalid map configuration
     * @throws MapExecutionException in case of errors during execution of mapping
     */
    MapExecutionStatus execute(String executionKey) throws MapConfigurationException, MapExecutionException;

    /**
     * Executes map and returns its results as an input stream, which can only be read once.
     *
     * @param executionKey
     *            execution to execute
     *
     * @return stream with the output of the execution
     * @throws MapConfigurationException if map configuration is incorrect
     */
    InputStream executeToStream(String executionKey) throws MapConfigurationException;

    /**
     *  Returns the status of the last execution of the map transformation.
     *
     *  @param executionKey
     *            Transformation execution key
     *
     *  @return Status of the last execution
     */
    MapExecutionStatus getLastExecutionStatus(String executionKey);

    /**
     * Frees resources allocated by map execution. After freeing execution's resources it cannot be executed (again).
     *
     * @param executionKey execution for which the resources should be freed
     */
    void freeExecutionResources(String executionKey);

    /**
     * Receives output through setResult instead of a Result or POJO. The setObjectResult overload
     * that takes it says the executor passes it at each iteration over data, so an implementation
     * should expect setResult on every iteration, not just once per execution.
     */
    interface CallbackResult {
        public void setResult(Object result);
    }

}
