package org.talend.transform.parser.model;

/**
 * Implemented by all data model classes.
 */
public interface HasUniqueID {

    /**
     * Each model class receives this value through its constructor's uniqueId argument.
     */
    long getUID();
}
