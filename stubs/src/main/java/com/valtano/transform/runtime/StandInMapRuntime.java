// Stand-in for the host product's map runtime: runs one exported map of a loaded project with the project's XQuery map executor.
package com.valtano.transform.runtime;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.api.ExecutionStatus;
import org.talend.transform.runtime.api.MapExecutionContext;
import org.talend.transform.runtime.api.MapRuntime;
import org.talend.transform.runtime.common.ExecutionPropertiesUtils;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;

/**
 * The map is set up with the project's class loader as the context class loader, as the executor
 * reads the exported map through it.
 */
public class StandInMapRuntime implements MapRuntime, MapOrStructRuntimeInternal {

    private final StandInRuntimeEngine _engine;

    private final MapExecutor _executor;

    private final ClassLoader _projectLoader;

    private final MapLocation _location;

    private boolean _ignoreSkipLines;

    private String _executionStatusMap;

    public StandInMapRuntime(StandInRuntimeEngine engine, MapExecutor executor, ClassLoader projectLoader, String project, String map) {
        _engine = engine;
        _executor = executor;
        _projectLoader = projectLoader;
        _location = new MapLocation(project, map);
    }

    private <T> T inProject(java.util.function.Supplier<T> action) {
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        thread.setContextClassLoader(_projectLoader);
        try {
            _executor.setUp(_location.getResourcePath(), _location);
            return action.get();
        } finally {
            thread.setContextClassLoader(original);
        }
    }

    private MapExecutionCommand command(MapExecutionContext mec) {
        StandInMapExecutionContext ctx = (StandInMapExecutionContext) mec;
        Map<String, Object> props = ctx.getExecutionProperties() == null ? new HashMap<>() : new HashMap<>(ctx.getExecutionProperties());
        if (_ignoreSkipLines) {
            ExecutionPropertiesUtils.setIgnoreSkipLines(props, true);
        }
        return _executor.createMapExecutionCommand(_location).setExecutionProperties(props).setSource(ctx.getSource())
                .setSources(ctx.getSources()).setResult(ctx.getResult()).setResults(ctx.getResults());
    }

    @Override
    public ExecutionStatus run(MapExecutionContext mec) {
        ExecutionStatus status = inProject(() -> new StandInExecutionStatus(command(mec).execute(), _engine, mec));
        ((StandInMapExecutionContext) mec).setExecutionStatus(status);
        return status;
    }

    @Override
    public ExecutionStatus run(Source input, Result output) {
        MapExecutionContext mec = _engine.getMapExecutionContext();
        mec.setSource(input);
        mec.setResult(output);
        return run(mec);
    }

    @Override
    public InputStream getResultAsInputStream(MapExecutionContext ectx) {
        return inProject(() -> command(ectx).setResult(null).executeToStream());
    }

    @Override
    public void runAsync(MapExecutionContext ectx) {
        new Thread(() -> run(ectx), "map " + _location).start();
    }

    @Override
    public void runAsyncForever(MapExecutionContext ectx) {
        throw new UnsupportedOperationException("Endless runs need the studio's engine");
    }

    /**
     * Sets the map up: its configuration is read and its XQuery compiled; a map that cannot be set
     * up throws.
     */
    @Override
    public ExecutionStatus prepare() {
        return prepare(_engine.getMapExecutionContext());
    }

    @Override
    public ExecutionStatus prepare(MapExecutionContext emptyCtx) {
        return inProject(() -> new StandInExecutionStatus(new org.talend.transform.runtime.lib.MapExecutionStatusImpl(), _engine, emptyCtx));
    }

    @Override
    public ExecutionStatus validate() {
        return prepare();
    }

    @Override
    public ExecutionStatus validate(MapExecutionContext mec) {
        return prepare(mec);
    }

    @Override
    public String getName() {
        String path = _location.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String getRelativeName() {
        return _location.getPath();
    }

    @Override
    public boolean isUseStructValidation() {
        return false;
    }

    @Override
    public boolean isUseOutputValidation() {
        return false;
    }

    @Override
    public String getRuntimeCodeString(MapExecutionContext mec) {
        return getRuntimeCodeString(mec, false);
    }

    @Override
    public String getRuntimeCodeString(MapExecutionContext mec, boolean includeImports) {
        throw new UnsupportedOperationException("Generated code needs the studio's engine");
    }

    @Override
    public void setExecutionStatusMap(String statusMap) {
        _executionStatusMap = statusMap;
    }

    @Override
    public String getExecutionStatusMap() {
        return _executionStatusMap;
    }

    @Override
    public void shutdown(int mode) {
        // runs hold no resources between calls
    }

    @Override
    public String getSampleDocumentPath() {
        return null;
    }

    @Override
    public boolean requiresJavaInput() {
        return false;
    }

    @Override
    public boolean requiresJavaOutput() {
        return false;
    }

    @Override
    public Result getRequiredResult(String resultName) {
        return null;
    }

    @Override
    public void ignoreSkipLinesInput() {
        _ignoreSkipLines = true;
    }
}
