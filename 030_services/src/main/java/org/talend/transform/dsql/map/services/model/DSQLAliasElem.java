/*
 * Wraps an existing map element under a new name, with no id of its own. It reports the wrapped
 * element's type as its own, so an alias is typed like its target. That type is read once in the
 * constructor, so later type changes on the wrapped element are not seen. Deep copying is not
 * supported.
 */
package org.talend.transform.dsql.map.services.model;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;

/**
 * DSQL alias element.
 * 
 *
 */
public class DSQLAliasElem extends DSQLMapElemBase<DSQLAliasElem> {
    private static final String NO_ID = "";

    private DSQLMapElem aliasedItem;

    private DSQLMapElemType aliasedItemType;

    public DSQLAliasElem(DSQLMapElem aliasedItem, String alias) {
        super(NO_ID);
        this.aliasedItem = aliasedItem;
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
        return aliasedItemType;
    }

    @Override
    protected DSQLAliasElem self() {
        return this;
    }

}
