/*
 * Tracks which input context applies while a mapping expression is walked, and turns that state
 * into an InputDsqlMapContext. One current InternalInputContext is held at a time, and an
 * initContext call must set it first: the iteration, join and group-by enter methods,
 * isFirstVisitedFrom and getInputContext all throw DsqlMapContextException while it is null. Each
 * enter call replaces the state in one of two ways. In variable mode over a non-group-by parent,
 * it asks the parent input context to build and link a real child context. Otherwise it only moves
 * one direct-input index deeper. getInputContext then returns the held variable parent, or looks a
 * context up in the DsqlMapApi's DsqlMapContext by output element and index.
 */
package org.talend.transform.dsql.map.editor.utils;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.context.AbstractInputDsqlMapContext;
import org.talend.transform.dsql.map.editor.context.DsqlMapContext;
import org.talend.transform.dsql.map.editor.context.DsqlMapContextException;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Internal implementation of {@link InputDsqlMapContext} provider.
 * 
 */
public class InternalDsqlInputContextProvider {

    /**
     * Default context index which means to use the parent context;
     */
    private final static int PARENT_CONTEXT_INDEX = -1;

    private DsqlMapApi dsqlMapApi;

    /**
     * This is replaced by every initContext and enter call and never changed in place afterwards,
     * so a reference from getCurrentInternalContext keeps its values.
     */
    private InternalInputContext currentInternalContext;

    /**
     * This is one step of the walk: a direct-input index, a variable flag, and the input context
     * to use as parent. The index stays at PARENT_CONTEXT_INDEX unless the int constructor or
     * setContextIndex changes it.
     */
    private static class InternalInputContext {

        private int contextIndex = PARENT_CONTEXT_INDEX;

        private boolean isVariable = false;

        /**
         * This is null after the int constructor unless set, and getInputContext then uses the
         * index lookup.
         */
        private InputDsqlMapContext parentInputContext;

        public InternalInputContext(InputDsqlMapContext inputContext) {
            this.parentInputContext = inputContext;
        }

        public InternalInputContext(int contextIndex) {
            this.contextIndex = contextIndex;
        }

        public void setParentInputContext(InputDsqlMapContext inputContext) {
            this.parentInputContext = inputContext;
        }

        public InputDsqlMapContext getParentInputContext() {
            return parentInputContext;
        }

        public void setContextIndex(int contextIndex) {
            this.contextIndex = contextIndex;
        }

        public int getContextIndex() {
            return contextIndex;
        }

        public void setVariable(boolean isVariable) {
            this.isVariable = isVariable;
        }

        public boolean isVariable() {
            return isVariable;
        }
    }

    public InternalDsqlInputContextProvider(DsqlMapApi dsqlMapApi) {
        this.dsqlMapApi = dsqlMapApi;
    }

    /**
     * Starts a non-variable walk at the given index with no parent context. Passing
     * PARENT_CONTEXT_INDEX makes isFirstVisitedFrom true and makes getInputContext use the output
     * element's parent context.
     */
    public void initContext(int contextIndex) {
        InternalInputContext internalContext = new InternalInputContext(contextIndex);
        internalContext.setVariable(false);
        currentInternalContext = internalContext;
    }

    /**
     * Starts at PARENT_CONTEXT_INDEX over the given parent. With isVariable true, later enter
     * calls create real child contexts from it, unless it is a group-by.
     */
    public void initContext(InputDsqlMapContext parentInputContext, boolean isVariable) {
        InternalInputContext internalContext = new InternalInputContext(parentInputContext);
        internalContext.setVariable(isVariable);
        currentInternalContext = internalContext;
    }

    /**
     * Installs a field-by-field copy of the given state rather than the object itself; the parent
     * context reference is shared.
     */
    public void initContext(InternalInputContext inputContext) {
        InternalInputContext internalContext = new InternalInputContext(inputContext.getParentInputContext());
        internalContext.setVariable(inputContext.isVariable());
        internalContext.setContextIndex(inputContext.getContextIndex());
        currentInternalContext = internalContext;
    }

    public void enterVariableContext(InputDsqlMapContext parentInputContext) {
        // start a variable context on top of the given parent input context
        initContext(parentInputContext, true);
    }

    /**
     * Non-variable example: from index -1 the new state gets index 0 with the same parent, and a
     * nested iteration then gets 1. In the generated branch, the new iteration context becomes the
     * parent and the index returns to the default -1.
     */
    public void enterIterContext(DSQLMapElem mapElem, IterParam iterParam, Range range) {
        InternalInputContext currentCtx = getCurrentInternalContext();
        InternalInputContext internalContext = null;
        InputDsqlMapContext parentInputContext = currentCtx.getParentInputContext(), newInputContext = null;
        if (needGenerateInputContext()) {
            newInputContext = parentInputContext.enterIterationContext(true, mapElem, iterParam, range);
            linkContexts(newInputContext, parentInputContext);
            internalContext = new InternalInputContext(newInputContext);
        } else {
            int index = currentCtx.getContextIndex() + 1;
            internalContext = new InternalInputContext(index);
            internalContext.setParentInputContext(parentInputContext);
        }
        // The flag is inherited, so a walk started in a variable stays in variable mode through
        // every nested iteration, join or group-by.
        internalContext.setVariable(currentCtx.isVariable());
        currentInternalContext = internalContext;
    }

    /**
     * This takes the same two-way step as enterIterContext; the generated context is a join built
     * from the node's source, source path, alias and their ranges.
     */
    public void enterJoinContext(DSQLMapElem mapElem, JoinNode joinNode) {
        InternalInputContext currentCtx = getCurrentInternalContext();
        InternalInputContext internalContext = null;
        InputDsqlMapContext parentInputContext = currentCtx.getParentInputContext(), newInputContext = null;
        if (needGenerateInputContext()) {
            newInputContext = parentInputContext.enterJoinContext(mapElem, joinNode.getSourceNode(), joinNode.getSourceHPath(),
                    joinNode.getAlias(), joinNode.getSourceHPathRange(), joinNode.getRange());
            linkContexts(newInputContext, parentInputContext);
            internalContext = new InternalInputContext(newInputContext);
        } else {
            int index = currentCtx.getContextIndex() + 1;
            internalContext = new InternalInputContext(index);
            internalContext.setParentInputContext(parentInputContext);
        }
        internalContext.setVariable(currentCtx.isVariable());
        currentInternalContext = internalContext;
    }

    /**
     * Once the parent is a group-by context, further enter calls stop generating contexts and only
     * advance the index.
     */
    public void enterGroupByContext(DSQLMapElem mapElem, GroupByNode groupByNode) {
        InternalInputContext currentCtx = getCurrentInternalContext();
        InternalInputContext internalContext = null;
        InputDsqlMapContext parentInputContext = currentCtx.getParentInputContext(), newInputContext = null;
        if (needGenerateInputContext()) {
            newInputContext = parentInputContext.enterGroupByContext(mapElem, groupByNode.getGroupByKeys(),
                    groupByNode.getGroupAs(), groupByNode.getGroupAsAliasRange(), groupByNode.getRange());
            linkContexts(newInputContext, parentInputContext);
            internalContext = new InternalInputContext(newInputContext);
        } else {
            int index = currentCtx.getContextIndex() + 1;
            internalContext = new InternalInputContext(index);
            internalContext.setParentInputContext(parentInputContext);
        }
        internalContext.setVariable(currentCtx.isVariable());
        currentInternalContext = internalContext;
    }

    /**
     * The unchecked cast requires every generated context to extend AbstractInputDsqlMapContext,
     * or it throws a ClassCastException.
     */
    private void linkContexts(InputDsqlMapContext child, InputDsqlMapContext parent) {
        ((AbstractInputDsqlMapContext) child).setParent(parent);
    }

    public InternalInputContext getCurrentInternalContext() {
        if (currentInternalContext == null) {
            throw new DsqlMapContextException(Messages.getMessage("InternalDsqlInputContextProvider.curentInternalContextMissing")); //$NON-NLS-1$
        }
        return currentInternalContext;
    }

    /**
     * This is true only at PARENT_CONTEXT_INDEX. That holds after initContext at -1, after the
     * parent-context initContext, or right after a generated context is entered, since those
     * states keep the default index.
     */
    public boolean isFirstVisitedFrom() {
        if (currentInternalContext == null) {
            throw new DsqlMapContextException(Messages.getMessage("InternalDsqlInputContextProvider.curentInternalContextMissing")); //$NON-NLS-1$
        }

        if (currentInternalContext.getContextIndex() == PARENT_CONTEXT_INDEX) {
            return true;
        }
        return false;
    }

    /**
     * A context is generated only in variable mode and only when the current parent is not a
     * group-by.
     */
    private boolean needGenerateInputContext() {
        return currentInternalContext != null
                ? currentInternalContext.isVariable() && !currentInternalContext.getParentInputContext().isGroupBy()
                : false;
    }

    /**
     * 
     * @param outputMapElem: the current output {@link DSQLMapElem}
     */
    public InputDsqlMapContext getInputContext(DSQLMapElem outputMapElem, Range range) {
        if (currentInternalContext == null) {
            throw new DsqlMapContextException(Messages.getMessage("InternalDsqlInputContextProvider.curentInternalContextMissing")); //$NON-NLS-1$
        }

        // In variable mode the held parent is returned directly, and outputMapElem and range are
        // ignored.
        if (currentInternalContext.isVariable() && currentInternalContext.getParentInputContext() != null) {
            return currentInternalContext.getParentInputContext();
        }

        InputDsqlMapContext parentInputContext = null;
        DsqlMapContext dsqlMapContext = dsqlMapApi.getDsqlMapContext();
        int contextIndex = currentInternalContext.getContextIndex();
        // A negative index asks for the output element's parent input context; an index of 0 or
        // more selects a direct input context by position.
        if (contextIndex < 0) {
            parentInputContext = dsqlMapContext.getParentInputContext(outputMapElem);
        } else {
            // When the output element has parallel direct inputs, the range is passed along with
            // the index.
            if (dsqlMapContext.hasParallelDirectInputContext(outputMapElem)) {
                parentInputContext = dsqlMapContext.getDirectInputContext(outputMapElem, contextIndex, range);
            } else {
                parentInputContext = dsqlMapContext.getDirectInputContext(outputMapElem, contextIndex);
            }
        }
        return parentInputContext;
    }
}
