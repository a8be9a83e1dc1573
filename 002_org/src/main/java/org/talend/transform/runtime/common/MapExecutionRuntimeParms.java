/*
 * Holds the inputs, outputs and options for one map execution as plain mutable references: a
 * single source and result or named maps of them, a result callback, free-form execution
 * properties and a status object. Setters store the given references without copying them. Every
 * field starts as null until it is set.
 */
package org.talend.transform.runtime.common;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

public class MapExecutionRuntimeParms {

    private Source					_source;
    private Map<String, Source> 	_sources;
    private Result                  _result;
    private Map<String, Result> 	_results;

    /**
     * Callback type nested in MapExecutor; it is stored and returned here but never invoked by
     * this class.
     */
    private MapExecutor.CallbackResult              _resultCallback;

    /**
     * Read by ignoreSkipLines under the key "IgnoreSkipLines"; may be null.
     */
    private Map<String, Object>     _executionProperties;
    private MapExecutionStatus      _executionStatus;

    /** get boolean from Execution properties Map */
    public
    boolean ignoreSkipLines() {
        final Map<String, Object> executionProperties = getExecutionProperties();
        // A null properties map is treated as if the key were absent.
        final Object ignoreSkipLines = (executionProperties != null) ? executionProperties.get("IgnoreSkipLines") : null;
        // Only a String equal to CommonConstants.TRUE enables the flag; a missing key, a
        // non-String value such as a Boolean, or any other text yields false.
        if (ignoreSkipLines != null && ignoreSkipLines instanceof String && CommonConstants.TRUE.equals((String) ignoreSkipLines)) {
            return true;
        }
        return false;
    }

    /* Getters and Setters */

    public
    Source getSource() {
        return _source;
    }

    public
    void setSource(final Source source) {
        _source = source;
    }

    public
    Map<String, Source> getSources() {
        return _sources;
    }

    public
    void setSources(final Map<String, Source> sources) {
        this._sources = sources;
    }

    public
    Result getResult() {
        return _result;
    }

    public
    void setResult(final Result result) {
        _result = result;
    }

    public
    Map<String, Result> getResults() {
        return _results;
    }

    public
    void setResults(final Map<String, Result> results) {
        this._results = results;
    }

    public
    MapExecutor.CallbackResult getResultCallback() {
        return _resultCallback;
    }

    public
    void setResultCallback(final MapExecutor.CallbackResult resultCallback) {
        this._resultCallback = resultCallback;
    }

    public
    Map<String, Object> getExecutionProperties() {
        return _executionProperties;
    }

    public
    void setExecutionProperties(final Map<String, Object> executionProperties) {
        this._executionProperties = executionProperties;
    }

    public
    MapExecutionStatus getExecutionStatus() {
        return _executionStatus;
    }

    public
    void setExecutionStatus(final MapExecutionStatus executionStatus) {
        this._executionStatus = executionStatus;
    }

}
