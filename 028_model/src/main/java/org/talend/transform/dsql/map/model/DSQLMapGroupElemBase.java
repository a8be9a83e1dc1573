/*
 * Implements the index and position lookups of a group on top of the two child lists that
 * subclasses supply. Subclasses provide those lists together with the add and remove methods.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public abstract class DSQLMapGroupElemBase<T extends DSQLMapGroupElemBase<T>>
        extends
            DSQLMapElemBase<T> implements DSQLMapGroupElem {

    public DSQLMapGroupElemBase(JSONObject json) {
        super(json);
    }

    public DSQLMapGroupElemBase(String id) {
        super(id);
    }

    @Override
    public int getChildIndex(DSQLMapElem child) {
        // Uses indexOf, so matching follows equals and an absent child gives -1. The result pairs
        // with getChild(int), not with the unrolled lookups.
        return getChildren().indexOf(child);
    }

    @Override
    public int getChildIndexWithUnrolledSplits(DSQLMapElem child) {
        return getChildrenWithUnrolledSplits().indexOf(child);
    }

    @Override
    public DSQLMapElem getChild(int index) {
        // An index outside the plain child list makes List.get throw IndexOutOfBoundsException.
        return getChildren().get(index);
    }

    @Override
    public DSQLMapElem getChildWithUnrolledSplits(int index) {
        return getChildrenWithUnrolledSplits().get(index);
    }

}
