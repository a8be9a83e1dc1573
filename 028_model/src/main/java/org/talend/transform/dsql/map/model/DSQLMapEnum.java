/*
 * Exposes an enum element's symbol type, symbol and description presence, and descriptions.
 */
package org.talend.transform.dsql.map.model;

public interface DSQLMapEnum extends DSQLMapElem {

    DSQLMapSymbolType getSymbolType();

    boolean hasSymbols();

    boolean hasDescriptions();

    String getSymbolDescription(int index);

}
