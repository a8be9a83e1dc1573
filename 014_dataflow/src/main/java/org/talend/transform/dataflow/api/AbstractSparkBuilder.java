package org.talend.transform.dataflow.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;

/**
 * What every Spark builder holds: the map it runs, the id of the job's component that runs it and
 * the configuration of the runtime engine (the keys of {@link AbstractHadoopDataTransformer}).
 */
public abstract class AbstractSparkBuilder implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The map, as "project/Maps/map path". */
    protected String _mapPath;

    private String _componentId = UUID.randomUUID().toString();

    private Map<String, String> _runtimeEngineConfig = new HashMap<>();

    private AbstractHadoopDataTransformer<?, ?> _transformer;

    public void setMapPath(String mapPath) {
        _mapPath = mapPath;
    }

    public void setComponentId(String componentId) {
        _componentId = componentId;
    }

    protected String getComponentId() {
        return _componentId;
    }

    public void setRuntimeEngineConfig(Map<String, String> runtimeEngineConfig) {
        _runtimeEngineConfig = runtimeEngineConfig;
    }

    protected Map<String, String> getRuntimeEngineConfig() {
        return _runtimeEngineConfig;
    }

    /**
     * The transformer of the builders that run one of the job's choice (the transform and
     * structure builders).
     */
    public void setTransformer(AbstractHadoopDataTransformer<?, ?> transformer) {
        _transformer = transformer;
    }

    /**
     * The transformer that the job set; Spark hands each task its own copy.
     */
    protected AbstractHadoopDataTransformer<?, ?> createTransformer() {
        return _transformer;
    }
}
