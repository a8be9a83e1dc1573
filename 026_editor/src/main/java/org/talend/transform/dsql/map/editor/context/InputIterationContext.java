/*
 * Input context for a FROM or UNNEST iteration, where the from flag selects between the two and
 * the alias names the iterated item. The group and multi flags start false and are set after
 * creation through package-private setters; InputGroupByContext sets the group flag when the
 * iteration runs over its group-as name, and that flag changes how paths are resolved here.
 */
package org.talend.transform.dsql.map.editor.context;

import org.talend.maplang.hpath.HPathUtils;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class InputIterationContext extends AbstractInputDsqlMapContext {

    private boolean groupIter = false;
    private boolean multiIter = false;
    private boolean from;

    public InputIterationContext(DsqlMapApi dsqlMapApi, DSQLMapElem outputHolderElem, DSQLMapElem contextRootElem,
            String alias, boolean from) {
        super(dsqlMapApi, outputHolderElem, contextRootElem, alias);
        this.from = from;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Override AbstractInputDsqlMapContext methods
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isIter() {
        return true;
    }

    @Override
    public boolean isFrom() {
        return from;
    }

    @Override
    public boolean isUnnest() {
        return !from;
    }

    @Override
    public boolean isGroupIter() {
        return groupIter;
    }

    void setGroupIter(boolean groupIter) {
        this.groupIter = groupIter;
    }

    @Override
    public boolean isMultiIter() {
        return multiIter;
    }

    void setMultiIter(boolean multiIter) {
        this.multiIter = multiIter;
    }

    /**
     * For grouped iteration, a path starting with the iteration alias is resolved in the parent context
     * with the alias segment removed; the bare alias is resolved in this context.
     */
    @Override
    protected InputDsqlMapElements getInputMapElements(String path, PathContext pathContext) {
        String relativePath = path;
        // If the first segment differs from the alias, or a dot-free path is not the alias itself,
        // the path still goes to the parent context unchanged; without the group flag, resolution
        // stays in this context.
        if (isGroupIter() && alias != null && MqlUtils.pathStartsWith(relativePath, alias)) {
            int nextDotIndex = HPathUtils.nextDotIndex(relativePath);
            if (nextDotIndex > 0) {
                String segment = relativePath.substring(0, nextDotIndex);
                if (alias.equals(segment)) {
                    relativePath = relativePath.substring(nextDotIndex + 1);
                }
            } else {
                if (alias.equals(relativePath)) {
                    return super.getInputMapElements(relativePath, pathContext);
                }
            }
            AbstractInputDsqlMapContext parentCtx = getParent();
            return parentCtx.getInputMapElements(relativePath, pathContext);
        } else {
            return super.getInputMapElements(path, pathContext);
        }
    }
}
