/*
 * Contract for elements that own an ordered list of children. Each lookup is offered both on the
 * plain child list and on a view with unrolled splits.
 */
package org.talend.transform.dsql.map.model;

import java.util.List;

public interface DSQLMapGroupElem extends DSQLMapElem {

    void addChild(DSQLMapElem child);

    void addChild(int index, DSQLMapElem child);

    void removeChild(DSQLMapElem member);

    void clearAllChildren();

    List<DSQLMapElem> getChildren();

    List<DSQLMapElem> getChildrenWithUnrolledSplits();

    DSQLMapElem getChild(String name);

    DSQLMapElem getChild(int index);

    DSQLMapElem getChildWithUnrolledSplits(int index);

    int getChildIndex(DSQLMapElem child);

    int getChildIndexWithUnrolledSplits(DSQLMapElem child);

}
