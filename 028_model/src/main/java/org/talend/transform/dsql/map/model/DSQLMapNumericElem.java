/*
 * Adds no members. It marks numeric primitives such as DSQLMapInt, DSQLMapLong and DSQLMapFloat.
 */
package org.talend.transform.dsql.map.model;

public interface DSQLMapNumericElem extends DSQLMapPrimitiveElem {

}
