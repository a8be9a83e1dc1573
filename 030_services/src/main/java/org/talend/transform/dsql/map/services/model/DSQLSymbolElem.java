/*
 * Represents one symbol of a map enumeration as a map element, named after the symbol and parented
 * to that enumeration. Its element type is derived from the enumeration's symbol type on every
 * call, so it follows the enumeration rather than a cached value. Two symbol elements are equal
 * only when the base equality holds and they share both the enumeration and the symbol text. Hash
 * codes are built from the same fields to stay consistent with equals. Deep copying is not
 * supported.
 */
package org.talend.transform.dsql.map.services.model;

import java.util.Objects;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.services.Messages;

/**
 * DSQL symbol element.
 * 
 *
 */
public class DSQLSymbolElem extends DSQLMapElemBase<DSQLSymbolElem> {
    private static final String NO_ID = "";

    private DSQLMapEnum mapEnum;

    private String symbol;

    public DSQLSymbolElem(DSQLMapEnum mapEnum, String symbol) {
        super(NO_ID);
        this.mapEnum = mapEnum;
        this.symbol = symbol;
        setName(symbol);
        // The enumeration is set as parent, so walking up the model from a symbol reaches its
        // enumeration.
        setParent(mapEnum);
    }

    public DSQLMapEnum getEnum() {
        return mapEnum;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DSQLMapElemType getElemType() {
        // DECIMAL and NUMBER symbols both map to the DECIMAL element type. Any symbol type not
        // listed throws IllegalArgumentException, with a localized message that names the type.
        switch (mapEnum.getSymbolType()) {
        case STRING:
            return DSQLMapElemType.STRING;
        case BOOLEAN:
            return DSQLMapElemType.BOOLEAN;
        case BYTE:
            return DSQLMapElemType.BYTE;
        case UBYTE:
            return DSQLMapElemType.UBYTE;
        case SHORT:
            return DSQLMapElemType.SHORT;
        case USHORT:
            return DSQLMapElemType.USHORT;
        case INT:
            return DSQLMapElemType.INT;
        case UINT:
            return DSQLMapElemType.UINT;
        case LONG:
            return DSQLMapElemType.LONG;
        case DECIMAL:
        case NUMBER:
            return DSQLMapElemType.DECIMAL;
        default:
            throw new IllegalArgumentException(Messages.getMessage("DsqlSymbolElem.invalidType", mapEnum.getSymbolType()));
        }
    }

    @Override
    protected DSQLSymbolElem self() {
        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Combines the base hash with the enumeration and symbol, giving 31*h +
        // Objects.hash(mapEnum, symbol) for a base hash h. Objects that equals treats as equal
        // therefore get the same hash.
        int result = super.hashCode();
        result = prime * result + Objects.hash(mapEnum, symbol);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // The exact class check comes before the cast, so a subclass or another element type is
        // never cast and simply compares unequal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DSQLSymbolElem other = (DSQLSymbolElem) obj;
        if (Objects.equals(mapEnum, other.mapEnum) && Objects.equals(symbol, other.symbol)) {
            return true;
        }
        return false;
    }

}
