package org.talend.transform.dsql.map.services.dnd;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputGroupByContext;

/**
 * Input context queries used while checking a drag-and-drop mapping: parents, group-by membership
 * and free contexts.
 */
public interface DnDInputContextInfo {

    /**
     * Returns the parent input context to use for the element.
     */
    InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem);

    /**
     * Returns true if the element is a child target of the group by. (Not in the group by, but a children of a member
     * of the group by).
     *
     * @param inputCtx the iteration context inside the group by.
     * @return .true if the element is a child target of the group by. (Not in the group by, but a children of a member
     * of the group by).
     */
    boolean isTargetGroupBy(InputDsqlMapContext inputCtx);

    /**
     * Returns the iterator context of the group by in which the context is contained. If the context is not an
     * underlying child of a member of a group by, returns null.
     *
     * @param childCtx the iteration context inside the group by.
     * @return The group by context.
     */
    InputGroupByContext getTargetGroupByContext(InputDsqlMapContext childCtx);
    
    /**
     * A "free" input context exist on the element.
     * Details : an input context on an element with exactly one child.
     * The child is not an iterator with index.
     *
     * @param holder
     * @return true if a free input context exists on the element.
     */
    boolean isFree(DSQLMapElem holder);
}
