/*
 * Contract for looking up the symbols of a DSQL map enum, with clear and dispose to drop whatever
 * state an implementation holds.
 */
package org.talend.transform.dsql.map.services.symbols;

import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;

public interface DsqlEnumSymbols {

    DSQLSymbolElem[] getSymbols(DSQLMapIdResolver idResolver, DSQLMapEnum mapEnum);

    DSQLSymbolElem getSymbol(DSQLMapIdResolver idResolver, DSQLMapEnum enumElem, String symbol);

    void clear();

    void dispose();

}
