package org.talend.transform.flattener.model;

/**
 * Marker interface for flattening models.
 *
 */
public interface FlatteningModel {

}
