/*
 * Caches, per DSQLMapEnum, an array of symbol elements built from
 * DSQLMapModelUtils.getEnumSymbols, attaching descriptions when the enum has them. getSymbol
 * reuses that cache and scans it in order; clear and dispose both empty it, so the next lookup
 * rebuilds.
 */
package org.talend.transform.dsql.map.services.symbols;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;

public class DsqlEnumSymbolsImpl implements DsqlEnumSymbols {

    /**
     * Keyed by the enum object alone; the idResolver is not part of the key, so a later call with
     * another resolver gets the array built by the first.
     */
    private Map<DSQLMapEnum, DSQLSymbolElem[]> enumSymbols = new HashMap<DSQLMapEnum, DSQLSymbolElem[]>();

    @Override
    public DSQLSymbolElem[] getSymbols(DSQLMapIdResolver idResolver, DSQLMapEnum mapEnum) {
        DSQLSymbolElem[] values = this.enumSymbols.get(mapEnum);
        // An enum with no symbols still caches an empty array and is not rebuilt.
        if (values == null) {
            List<String> symbols = DSQLMapModelUtils.getEnumSymbols(idResolver, mapEnum, true);
            values = new DSQLSymbolElem[symbols.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = new DSQLSymbolElem(mapEnum, symbols.get(i));
                if (mapEnum.hasDescriptions()) {
                    // Description i is paired with symbol i of the list fetched above.
                    String symbolDescription = mapEnum.getSymbolDescription(i);
                    values[i].setDescription(symbolDescription);
                }
            }
            this.enumSymbols.put(mapEnum, values);
        }
        // The cached array itself is returned, so all callers share it.
        return values;
    }

    @Override
    public DSQLSymbolElem getSymbol(DSQLMapIdResolver idResolver, DSQLMapEnum enumElem, String symbol) {
        DSQLSymbolElem[] enumValues = this.getSymbols(idResolver, enumElem);
        for (DSQLSymbolElem enumValue : enumValues) {
            // Case-sensitive equals; the first match wins, and null is returned when none matches.
            if (enumValue.getSymbol().equals(symbol)) {
                return enumValue;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        this.enumSymbols.clear();
    }

    @Override
    public void dispose() {
        this.clear();
    }

}
