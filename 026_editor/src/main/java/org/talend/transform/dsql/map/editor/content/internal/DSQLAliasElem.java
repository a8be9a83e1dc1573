/*
 * Wraps an existing map element under an alias name and reports that element's type as its own.
 * Deep copies are refused.
 */
package org.talend.transform.dsql.map.editor.content.internal;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;

public class DSQLAliasElem extends DSQLMapElemBase<DSQLAliasElem> {

	private static final String NO_ID = "";

	private DSQLMapElem aliasedItem;

	private DSQLMapElemType aliasedItemType;
	
	public DSQLAliasElem(DSQLMapElem aliasedItem, String alias) {
		super(NO_ID);
		this.aliasedItem = aliasedItem;
		// The aliased item's type is read once, here, so later type changes on that item are not
		// reflected; a null aliasedItem fails at this call.
		this.aliasedItemType = aliasedItem.getElemType();
		setName(alias);
	}

	public DSQLMapElem getAliasedItem() {
		return aliasedItem;
	}	
	
	@Override
	public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DSQLMapElemType getElemType() {
		/*
		 * We need to return the aliased item type
		 */
		return aliasedItemType;
	}
	
	@Override
	protected DSQLAliasElem self() {
		return this;
	}

}
