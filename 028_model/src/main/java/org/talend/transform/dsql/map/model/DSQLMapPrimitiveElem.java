/*
 * Adds no members. It groups primitive elements and is refined by DSQLMapNumericElem for numbers.
 */
package org.talend.transform.dsql.map.model;

public interface DSQLMapPrimitiveElem extends DSQLMapElem {

}
