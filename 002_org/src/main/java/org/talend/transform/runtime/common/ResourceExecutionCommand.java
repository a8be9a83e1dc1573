/*
 * Contract for a command run against a resource. T is the concrete command type returned by the
 * fluent setters, and V fixes the status type it reports.
 */
package org.talend.transform.runtime.common;

import java.util.Map;

public interface ResourceExecutionCommand<T extends ResourceExecutionCommand<T, V>, V extends CommonExecutionStatus> {

    public Map<String, Object> getExecutionProperties();

    public T setExecutionProperties(final Map<String, Object> executionProperties);

    public boolean ignoreSkipLines();

    public V getExecutionStatus();

    public T setExecutionStatus(final V executionStatus);

    public ResourceLocation getResourceLocation();
}
