/*
 * Supplies what DsqlDndUtils.getDndContext asks about input contexts: the parent input context of
 * an element, whether a context targets a group-by and which one, and whether an element is free.
 */
package org.talend.transform.dsql.map.editor.dnd;

import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.editor.context.InputGroupByContext;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public interface DnDInputContextInfo {
    
    public InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem);

    public boolean isTargetGroupBy(InputDsqlMapContext parentInputContext);

    public InputGroupByContext getTargetGroupByContext(InputDsqlMapContext parentInputContext);

    public boolean isFree(DSQLMapElem dsqlMapElem);

}
