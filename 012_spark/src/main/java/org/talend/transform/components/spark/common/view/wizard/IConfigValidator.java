package org.talend.transform.components.spark.common.view.wizard;

/**
 * Interface for validating {@link IConfiguration}
 * 
 */
public interface IConfigValidator {
    /**
     * Runs validation; any result is reported by the implementer, not returned.
     */
    void validate();
}
