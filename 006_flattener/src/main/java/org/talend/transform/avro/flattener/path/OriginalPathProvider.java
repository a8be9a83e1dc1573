package org.talend.transform.avro.flattener.path;

/**
 * Turns the steps into a slash-separated path, one segment per step name, in the given order.
 */
public interface OriginalPathProvider {

    /**
     * 
     * Generate the original path from the OriginalPathSteps
     * @param steps
     * @return original path
     */
    public String getOriginalPath(OriginalPathStep... steps);

}
