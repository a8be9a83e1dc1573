/*
 * Holds the execution property map shared by commands and reads the skip-lines option from it.
 * Fluent setters return self(), which each subclass implements to return itself typed as T, so
 * calls can be chained without casts.
 */
package org.talend.transform.runtime.common;

import java.util.Map;

public abstract class ResourceExecutionCommandBase<T extends ResourceExecutionCommand<T, V>, V extends CommonExecutionStatus>
        implements ResourceExecutionCommand<T, V> {

    private Map<String, Object> _executionProperties;

    @Override
    public Map<String, Object> getExecutionProperties() {
        return _executionProperties;
    }

    @Override
    public T setExecutionProperties(final Map<String, Object> executionProperties) {
        _executionProperties = executionProperties;
        return self();
    }

    @Override
    public boolean ignoreSkipLines() {
        // The properties may be null; the lookup then yields false.
        return ExecutionPropertiesUtils.ignoreSkipLines(getExecutionProperties());
    }

    protected abstract T self();

}
