// Stand-in for the host product's map execution context: holds the sources, results and properties of one run for the stand-in engine.
package com.valtano.transform.runtime;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.runtime.api.ExecutionStatus;
import org.talend.transform.runtime.api.JavaMapReader;
import org.talend.transform.runtime.api.MessageAdaptor;

/**
 * Named inputs and outputs are keyed by the element path of the map's input or output
 * configuration.
 */
public class StandInMapExecutionContext implements MapExecutionContextInternal {

    private Map<String, Object> _executionProperties;

    private Source _source;

    private Result _result;

    private final Map<String, Source> _sources = new LinkedHashMap<>();

    private final Map<String, Result> _results = new LinkedHashMap<>();

    private ExecutionStatus _executionStatus;

    private String _executionStatusMap;

    private MessageAdaptor _messageAdaptor;

    private MapOrStructRuntimeInternal _mapRuntime;

    @Override
    public Map<String, Object> getExecutionProperties() {
        return _executionProperties;
    }

    @Override
    public void setExecutionProperties(Map<String, Object> executionProperties) {
        _executionProperties = executionProperties;
    }

    @Override
    public Result getResult() {
        return _result;
    }

    @Override
    public void setResult(Result result) {
        _result = result;
    }

    @Override
    public Source getSource() {
        return _source;
    }

    @Override
    public void setSource(Source source) {
        _source = source;
    }

    Map<String, Source> getSources() {
        return _sources.isEmpty() ? null : _sources;
    }

    Map<String, Result> getResults() {
        return _results.isEmpty() ? null : _results;
    }

    @Override
    public ExecutionStatus getExecutionStatus() {
        return _executionStatus;
    }

    @Override
    public ExecutionStatusInternal getExecutionStatusInternal() {
        return (ExecutionStatusInternal) _executionStatus;
    }

    /**
     * None: the stand-in generates no code.
     */
    @Override
    public List<Set<String>> getValueSets() {
        return Collections.emptyList();
    }

    @Override
    public void setMapRuntime(MapOrStructRuntimeInternal mapRuntime) {
        _mapRuntime = mapRuntime;
    }

    void setExecutionStatus(ExecutionStatus executionStatus) {
        _executionStatus = executionStatus;
    }

    @Override
    public void setExecutionStatusMap(String map) {
        _executionStatusMap = map;
    }

    @Override
    public String getExecutionStatusMap() {
        return _executionStatusMap;
    }

    @Override
    public void addInputUrl(String id, String inputUrl) {
        _sources.put(id, new StreamSource(inputUrl));
    }

    @Override
    public void addInputFile(String id, File inputFile) {
        _sources.put(id, new StreamSource(inputFile));
    }

    @Override
    public void addInputSource(String id, Source inputSource) {
        _sources.put(id, inputSource);
    }

    @Override
    public void addOutputUrl(String id, String outputUrl) {
        _results.put(id, new StreamResult(outputUrl));
    }

    @Override
    public void addOutputFile(String id, File outputFile) {
        _results.put(id, new StreamResult(outputFile));
    }

    @Override
    public void addOutputResult(String id, Result outputResult) {
        _results.put(id, outputResult);
    }

    @Override
    public void setMessageAdaptor(MessageAdaptor messageAdaptor) {
        _messageAdaptor = messageAdaptor;
    }

    @Override
    public MessageAdaptor getMessageAdaptor() {
        return _messageAdaptor;
    }

    @Override
    public void setUseJavaMapReader(boolean useJavaMapReader) {
        if (useJavaMapReader) {
            throw new UnsupportedOperationException("Java map readers need the studio's engine");
        }
    }

    @Override
    public JavaMapReader getJavaMapReader() {
        return null;
    }

    @Override
    public void setOutputProperties(Properties outputProperties) {
        // the writers take their settings from the map's output configuration
    }
}
