/*
 * Looks up a map element from its id string through a single get method.
 */
package org.talend.transform.dsql.map.model;

public interface DSQLMapIdResolver {

    DSQLMapElem get(String id);

}
