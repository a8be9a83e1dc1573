/*
 * Declares lookups of input contexts for map elements: the parent context, direct contexts by
 * iteration number, optionally narrowed by a change range, whether parallel direct contexts exist,
 * and a virtual context for a validity range.
 */
package org.talend.transform.dsql.map.services.context;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public interface InputContextProvider {

    InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem);

    InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int iterNum);

    boolean hasParallelDirectInputContext(DSQLMapElem mapElem);

    InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int iterNum, Range changeRange);

    InputDsqlMapContext getVirtualInputContext(DSQLMapElem srcMapElem, Range validityRange);
}
