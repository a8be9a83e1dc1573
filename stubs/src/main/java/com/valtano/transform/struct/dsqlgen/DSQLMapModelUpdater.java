// Stand-in for the host's structure to DSQL map bridge: brings a DSQL map element tree up to date with its structure (adds the fields the structure gained)
package com.valtano.transform.struct.dsqlgen;

import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

import com.valtano.base.BaseNode;
import com.valtano.transform.struct.ElemNode;

public class DSQLMapModelUpdater {

    private final DSQLMapElemFactory _factory;

    public DSQLMapModelUpdater(DSQLMapElemFactory factory) {
        _factory = factory;
    }

    /**
     * Returns the element, updated.
     */
    public DSQLMapElem update(ElemNode elem, DSQLMapElem mapElem) {
        DSQLMapElem target = mapElem instanceof DSQLMapArray ? ((DSQLMapArray) mapElem).getItem() : mapElem;
        if (!(target instanceof DSQLMapRecord)) {
            return mapElem;
        }
        DSQLMapRecord record = (DSQLMapRecord) target;
        for (BaseNode child : elem.getChildren()) {
            if (child instanceof ElemNode) {
                DSQLMapElem field = record.getChild(child.getName());
                if (field == null) {
                    record.addField(DSQLMapModelGenerator.generate((ElemNode) child, _factory));
                } else {
                    update((ElemNode) child, field);
                }
            }
        }
        return mapElem;
    }
}
