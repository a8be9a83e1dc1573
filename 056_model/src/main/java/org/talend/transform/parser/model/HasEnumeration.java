package org.talend.transform.parser.model;

import java.util.Map;

/**
 * Implemented by all primitive types that have limited value (enumeration). We store enumerations
 * as a map instead of a simple list to be able to add some documentation to each entry.
 */
public interface HasEnumeration<T extends HasEnumeration<T>> {

    /**
     * @return Returns the enumeration, if exists, null if not.
     */
    Map<String, String> getEnumeration();


    /**
     * @param enumeration The enumeration to set on this object.
     */
    T setEnumeration(Map<String, String> enumeration);
}
