package org.talend.transform.dsql.map.services.utils;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.RecursionNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.AbstractInputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.DsqlMapContextException;
import org.talend.transform.dsql.map.services.context.InputContextProvider;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;

/**
 * Utility class that implements {@link InputDsqlMapContext}s generation. It provides the input context based on context
 * generated internally, ie not taken into account in the DsqlMapContexts since they are only temporary virtual
 * contexts. The direct input context (ie the context which defines an alias) is not part of the internal context though.
 * 
 * The provider is stateful, ie when a context is entered its becomes the current context. The internal context is linked
 * to the direct input context that is inherited by the parent internal context.
 */
public class InternalDsqlInputContextProvider {

    /**
     * Index before any FROM has been entered. A negative index makes getInputContext use the
     * element's parent input context.
     */
    private static final int PARENT_CONTEXT_INDEX = -1;

    private DsqlMapServices dsqlMapServices;

    private InputContextProvider inputContextProvider;

    /**
     * Each enter call replaces this object. No history is kept to return to an outer level.
     */
    private InternalInputContext currentInternalContext;

    public InternalDsqlInputContextProvider(DsqlMapServices dsqlMapServices, InputContextProvider inputContextProvider) {
        super();
        this.dsqlMapServices = dsqlMapServices;
        this.inputContextProvider = inputContextProvider;
    }

    /**
     * Non-variable context at a given index with no parent input context.
     */
    public void initContext(int contextIndex) {
        InternalInputContext internalContext = new InternalInputContext(contextIndex);
        internalContext.setVariable(false);
        this.currentInternalContext = internalContext;
    }

    /**
     * Starts at PARENT_CONTEXT_INDEX. When isVariable is true, later enter calls build real
     * contexts from this parent.
     */
    public void initContext(InputDsqlMapContext parentInputContext, boolean isVariable) {
        InternalInputContext internalContext = new InternalInputContext(parentInputContext);
        internalContext.setVariable(isVariable);
        this.currentInternalContext = internalContext;
    }

    /**
     * Copies parent, flag and index into a new object, so setters on the current context never
     * touch the argument.
     */
    public void initContext(InternalInputContext inputContext) {
        InternalInputContext internalContext = new InternalInputContext(inputContext.getParentInputContext());
        internalContext.setVariable(inputContext.isVariable());
        internalContext.setContextIndex(inputContext.getContextIndex());
        this.currentInternalContext = internalContext;
    }

    public boolean isVariableDefinitionContext() {
        if (currentInternalContext != null && currentInternalContext.isVariable()) {
            return true;
        }
        return false;
    }

    public void enterVariableContext(InputDsqlMapContext parentInputContext) {
        initContext(parentInputContext, true);
    }

    /**
     * Enter in an iteration context. If the current internal context is a variable context, a real iteration input
     * context is generated. Otherwise the iteration context is virtual, which means the direct input context is still
     * taken into account.
     */
    public void enterIterContext(boolean from, DSQLMapElem mapElem, IterParam iterParam, Range range) {
        // Throws DsqlMapContextException when no context was initialised. In variable mode the
        // parent input context must be non-null because it is called directly.
        InternalInputContext currentCtx = getCurrentInternalContext();

        InternalInputContext internalContext = null;
        InputDsqlMapContext parentInputContext = currentCtx.getParentInputContext();

        //Check if we need to generate a real input context or carry on the same context. The same context
        //is kept if it is not a variable context, otherwise an iteration context should be generated.
        if (needGenerateInputContext()) {
            InputDsqlMapContext newInputContext = parentInputContext.enterIterationContext(from, mapElem, iterParam, range);
            linkContexts(newInputContext, parentInputContext);

            internalContext = new InternalInputContext(newInputContext);

        } else {
            int index = currentCtx.getContextIndex() + 1;

            internalContext = new InternalInputContext(index);
            internalContext.setParentInputContext(parentInputContext);
        }
        
        //Carry on with the same flag
        internalContext.setVariable(currentCtx.isVariable());
        
        currentInternalContext = internalContext;
    }
    
    /**
     * Same as enterIterContext but with recursive structure
     */
    public void enterRecursiveIterContext(boolean from, DSQLMapElem mapElem, RecursionNode recursionNode, Range range) {
        // Same preconditions and index rules as enterIterContext.
        InternalInputContext currentCtx = getCurrentInternalContext();

        InternalInputContext internalContext = null;
        InputDsqlMapContext parentInputContext = currentCtx.getParentInputContext();

        //Check if we need to generate a real input context or carry on the same context. The same context
        //is kept if it is not a variable context, otherwise an iteration context should be generated.
        if (needGenerateInputContext()) {
            InputDsqlMapContext newInputContext = parentInputContext.enterRecursiveIterationContext(from, mapElem, recursionNode, range);
            linkContexts(newInputContext, parentInputContext);

            internalContext = new InternalInputContext(newInputContext);

        } else {
            int index = currentCtx.getContextIndex() + 1;

            internalContext = new InternalInputContext(index);
            internalContext.setParentInputContext(parentInputContext);
        }

        //Carry on with the same flag
        internalContext.setVariable(currentCtx.isVariable());

        currentInternalContext = internalContext;
    }

    /**
     * Same pattern as enterIterContext. The join's source, alias and ranges are only read in
     * variable mode.
     */
    public void enterJoinContext(DSQLMapElem mapElem, JoinNode joinNode) {
        InternalInputContext currentCtx = getCurrentInternalContext();

        InternalInputContext internalContext = null;
        InputDsqlMapContext parentInputContext = currentCtx.getParentInputContext();

        //Check if we need to generate a real input context or carry on the same context. The same context
        //is kept if it is not a variable context, otherwise a join context should be generated.
        if (needGenerateInputContext()) {
            InputDsqlMapContext newInputContext = parentInputContext.enterJoinContext(mapElem, joinNode.getSourceNode(),
                    joinNode.getSourceHPath(), joinNode.getAlias(), joinNode.getSourceHPathRange(), joinNode.getRange());
            linkContexts(newInputContext, parentInputContext);

            internalContext = new InternalInputContext(newInputContext);
        } else {
            int index = currentCtx.getContextIndex() + 1;

            internalContext = new InternalInputContext(index);
            internalContext.setParentInputContext(parentInputContext);
        }

        //Carry on with the same flag
        internalContext.setVariable(currentCtx.isVariable());
        
        currentInternalContext = internalContext;
    }

    /**
     * Same pattern as enterIterContext. The group keys and alias are only read in variable mode.
     */
    public void enterGroupByContext(DSQLMapElem mapElem, GroupByNode groupByNode) {
        InternalInputContext currentCtx = getCurrentInternalContext();

        InternalInputContext internalContext = null;
        InputDsqlMapContext parentInputContext = currentCtx.getParentInputContext();

        //Check if we need to generate a real input context or carry on the same context. The same context
        //is kept if it is not a variable context, otherwise a group by context should be generated.
        if (needGenerateInputContext()) {
            InputDsqlMapContext newInputContext = parentInputContext.enterGroupByContext(mapElem, groupByNode.getGroupByKeys(),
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
     * Chains the generated context to the one it was entered from. The cast throws
     * ClassCastException for contexts not derived from AbstractInputDsqlMapContext.
     */
    private void linkContexts(InputDsqlMapContext child, InputDsqlMapContext parent) {
        ((AbstractInputDsqlMapContext) child).setParent(parent);
    }

    public InternalInputContext getCurrentInternalContext() {
        if (currentInternalContext == null) {
            throw new DsqlMapContextException(
                    Messages.getMessage("InternalDsqlInputContextProvider.curentInternalContextMissing"));
        }
        return currentInternalContext;
    }

    /**
     * Variable-mode enter calls keep the index at -1, so this stays true through them.
     */
    public boolean isFirstVisitedFrom() {
        if (currentInternalContext == null) {
            throw new DsqlMapContextException(
                    Messages.getMessage("InternalDsqlInputContextProvider.curentInternalContextMissing"));
        }
        if (currentInternalContext.getContextIndex() == PARENT_CONTEXT_INDEX) {
            return true;
        }
        return false;
    }

    /**
     * False when no context exists, so lookups stay virtual.
     */
    private boolean needGenerateInputContext() {
        return currentInternalContext != null ? currentInternalContext.isVariable() : false;
    }

    /**
     * Lookup order: a variable context's parent, then the virtual context for a nested virtual
     * fragment, then the direct input context at the index, then the element's parent input
     * context.
     */
    public InputDsqlMapContext getInputContext(DSQLMapElem outputMapElem, Range range) {
        if (currentInternalContext == null) {
            throw new DsqlMapContextException(
                    Messages.getMessage("InternalDsqlInputContextProvider.curentInternalContextMissing"));
        }

        // A variable context with no parent falls through to the normal lookup.
        if (currentInternalContext.isVariable() && currentInternalContext.getParentInputContext() != null) {
            return currentInternalContext.getParentInputContext();
        }

        InputDsqlMapContext inputContext = null;

        if (hasNestedVirtualFragment(outputMapElem)) {
            inputContext = inputContextProvider.getVirtualInputContext(outputMapElem, range);
        }

        if (inputContext == null) {
            int contextIndex = currentInternalContext.getContextIndex();
            // The range is passed only when the element has parallel direct input contexts.
            if (contextIndex >= 0) {
                if (inputContextProvider.hasParallelDirectInputContext(outputMapElem)) {
                    inputContext = inputContextProvider.getDirectInputContext(outputMapElem, contextIndex, range);
                } else {
                    inputContext = inputContextProvider.getDirectInputContext(outputMapElem, contextIndex);
                }
            }
            // In the case when the direct input context is null, we simply
            // retrieve the parent context
            if (contextIndex < 0 || inputContext == null) {
                inputContext = inputContextProvider.getParentInputContext(outputMapElem);
            }
        }

        return inputContext;
    }

    protected boolean hasNestedVirtualFragment(DSQLMapElem mapElem) {
        return dsqlMapServices.getDsqlFragments().hasFragment(mapElem, DsqlFragments.FragmentType.VIRTUAL_NESTED);
    }

    /**
     * Built from a parent input context, the index stays at -1. Built from an index, the parent is
     * null until it is set.
     */
    private static class InternalInputContext {

        private int contextIndex = PARENT_CONTEXT_INDEX;

        private boolean isVariable = false;

        private InputDsqlMapContext parentInputContext;

        public InternalInputContext(InputDsqlMapContext inputContext) {
            super();
            parentInputContext = inputContext;
        }

        public InternalInputContext(int contextIndex) {
            super();
            this.contextIndex = contextIndex;
        }

        public void setParentInputContext(InputDsqlMapContext inputContext) {
            parentInputContext = inputContext;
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
}
