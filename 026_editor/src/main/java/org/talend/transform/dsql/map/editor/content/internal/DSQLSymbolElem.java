/*
 * Represents one symbol of a map enum as a model element attached under that enum, with its type
 * derived from the enum's symbol type. Equality and hashing extend the base class's, so two
 * symbols match only when the base state, the enum and the symbol string all agree.
 */
package org.talend.transform.dsql.map.editor.content.internal;

import java.util.Objects;

import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapSymbolType;

public class DSQLSymbolElem extends DSQLMapElemBase<DSQLSymbolElem> {

	private static final String NO_ID = "";

	private DSQLMapEnum mapEnum;
	
	private String symbol;
	
	public DSQLSymbolElem(DSQLMapEnum mapEnum, String symbol) {
		super(NO_ID);
		this.mapEnum = mapEnum;
		this.symbol = symbol;
		setName(symbol);
		// Makes the enum this element's parent, so the symbol sits beneath its enum in the model
		// tree.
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
		// The type is looked up on every call rather than cached, so it follows the enum's current
		// symbol type.
		DSQLMapSymbolType symbolType = mapEnum.getSymbolType();
		switch (symbolType) {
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
		// Both DECIMAL and NUMBER symbol types collapse to the single DECIMAL element type.
		case DECIMAL:
		case NUMBER:
			return DSQLMapElemType.DECIMAL;
		default:
			// Any symbol type not listed above raises an IllegalArgumentException with a localized
			// message naming that type.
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
		int result = super.hashCode();
		// Folds the enum and symbol into the base hash, so elements that are equal under equals
		// also hash alike.
		result = prime * result + Objects.hash(mapEnum, symbol);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class comparison means an instance never equals an instance of a subclass, even
		// one with the same enum and symbol.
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
