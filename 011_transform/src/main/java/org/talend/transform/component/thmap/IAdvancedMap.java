package org.talend.transform.component.thmap;

/**
 * Interface of the ETL Map components.
 */
public interface IAdvancedMap {

}
