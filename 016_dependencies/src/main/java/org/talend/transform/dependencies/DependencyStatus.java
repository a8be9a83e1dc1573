package org.talend.transform.dependencies;

/**
 * Enum to store Dependency's status
 * 
 */
public enum DependencyStatus {

    /** Dependency unchanged */
    UNCHANGED,

    /** Dependency modified */
    MODIFIED,

    /** Dependency deleted */
    DELETED
}
