/*
 * A named "group as" element with no id that keeps a reference to its source element. It reports
 * the array type whatever the source's type is, and it cannot be deep-copied.
 */
package org.talend.transform.dsql.map.services.model;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;

/**
 * DSQL "group as" element.
 * 
 */
public class DSQLGroupAsElem extends DSQLMapElemBase<DSQLGroupAsElem> {
    private static final String NO_ID = "";

    private DSQLMapElem sourceGroupElem;

    public DSQLGroupAsElem(DSQLMapElem sourceGroupElem, String name) {
        super(NO_ID);
        this.sourceGroupElem = sourceGroupElem;
        setName(name);
    }

    public DSQLMapElem getSourceGroupElem() {
        return sourceGroupElem;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DSQLMapElemType getElemType() {
        return DSQLMapElemType.ARRAY;
    }

    @Override
    protected DSQLGroupAsElem self() {
        return this;
    }

}
