package org.talend.transform.runtime.api;

/**
 * Provides a sample source object.
 */
public interface SampleObjectProvider
{
    /**
     * Gets the sample object.
     *
     * @return Sample object.
     */
    public Object getSampleObject();
}
