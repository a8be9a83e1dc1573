package org.talend.transform.dependencies;

/**
 * Class for xMap dependencies status.
 * 
 */
public class MapDependenciesStatus {

    /**
     * Either status may be null; the constructor stores the values as given.
     */
    private final DependencyStatus _inputStructDependencyStatus;
    private final DependencyStatus _outputStructDependencyStatus;

    /**
     * Build dependency from values
     * 
     * @param inputStructDependencyStatus Input structure dependency status
     * @param outputStructDependencyStatus Output structure dependency status
     */
    public MapDependenciesStatus(DependencyStatus inputStructDependencyStatus,
            DependencyStatus outputStructDependencyStatus) {
        // No validation is done. Each value is stored exactly as passed.
        _inputStructDependencyStatus = inputStructDependencyStatus;
        _outputStructDependencyStatus = outputStructDependencyStatus;
    }

    /** @return The {@link DependencyStatus} of the input structure */
    public DependencyStatus getInputStructDependencyStatus() {
        return _inputStructDependencyStatus;
    }

    /** @return The {@link DependencyStatus} of the output structure */
    public DependencyStatus getOutputStructDependencyStatus() {
        return _outputStructDependencyStatus;
    }
}
