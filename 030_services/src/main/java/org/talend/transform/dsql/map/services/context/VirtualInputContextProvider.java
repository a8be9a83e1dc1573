package org.talend.transform.dsql.map.services.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;

/**
 * Input context provider for one holder element while a mapping is being built. For the holder it
 * answers from the virtual contexts collected here. For other elements it looks in the temporary
 * registry first and then in the map context. It is finished once clear() or register() has run.
 */
public class VirtualInputContextProvider implements InputContextProvider {

    private DsqlMapServices dsqlMapServices;

    private DsqlMapContext dsqlMapContext;

    private DSQLMapElem holder;

    private InputDsqlMapContext parentInputContext;

    private List<InputDsqlMapContext> virtualInputContexts;

    private ContextRegistry tempContextRegistry;

    private boolean finished;

    public VirtualInputContextProvider(DsqlMapServices dsqlMapServices, DSQLMapElem holder) {
        this.holder = holder;
        this.dsqlMapServices = dsqlMapServices;
        this.dsqlMapContext = dsqlMapServices.getDsqlMapContext();
        // This parent comes from the map context alone; setTemporaryNewContexts replaces it with
        // one that checks the temporary registry first.
        parentInputContext = dsqlMapContext.getParentInputContext(holder);
    }

    public void setTemporaryNewContexts(Map<InputDsqlMapContext, DSQLMapElem> temporaryNewContexts) {
        // Transform into a map of elem to contexts
        Map<DSQLMapElem, InputDsqlMapContext> elem2contexts = new HashMap<>();
        // Entries are inverted, so contexts that share one element collapse into a single registry
        // entry.
        for (Map.Entry<InputDsqlMapContext, DSQLMapElem> entry : temporaryNewContexts.entrySet()) {
            elem2contexts.put(entry.getValue(), entry.getKey());
        }
        tempContextRegistry = new ContextRegistry();
        tempContextRegistry.registerInputContexts(elem2contexts);
        // Get the basic parent input context of the holder
        parentInputContext = getParentInputContextFromRegistry(holder);
    }

    public DSQLMapElem getHolder() {
        return holder;
    }

    public boolean hasVirtualInputContexts() {
        return virtualInputContexts != null && !virtualInputContexts.isEmpty();
    }

    public List<InputDsqlMapContext> getVirtualInputContexts() {
        return virtualInputContexts;
    }

    /**
     * An absent or empty registry, or one with no parent for the element, falls back to the map
     * context.
     */
    private InputDsqlMapContext getParentInputContextFromRegistry(DSQLMapElem mapElem) {
        // context registry are temporary but can interact with others elements (child different of lookup for
        // example)
        InputDsqlMapContext parentInputCtx = null;
        if (tempContextRegistry != null && !tempContextRegistry.isEmpty()) {
            parentInputCtx = tempContextRegistry.getParentInputContext(mapElem);
        }
        return parentInputCtx != null ? parentInputCtx : dsqlMapContext.getParentInputContext(mapElem);
    }

    /**
     * Returns the parent context of the map element according to the model.
     * 
     * If does not exist, returns null
     * 
     * @param mapElem
     */
    @Override
    public InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem) {
        // Identity comparison: only this exact holder instance gets the cached parent, and that
        // parent is not recomputed.
        if (mapElem == this.holder) {
            // The parent context of the holder have already been determined
            return parentInputContext;
        }
        return getParentInputContextFromRegistry(mapElem);
    }

    /**
     * Returns the appropriate direct input context for the given map element for a range 'atRange[index]'.
     * 
     * if index is at -1, it is the last input context (starts to -1, means there is no input context for the holder)
     * if index is at 0, it is the first input context
     */
    @Override
    public InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int index) {
        // We need to look for the appropriate input context
        if (mapElem == this.holder) {
            // we need to take virtual input contexts
            InputDsqlMapContext inputContext = getFirstVirtualInputContext();
            // Search for the appropriate virtual input context
            int ctxIndex = 0;
            // Check if we have still input context and we have not already find the appropriate input context
            while (ctxIndex != index && inputContext != null) {
                // Each step moves down to the child that has the same holder. A negative index
                // never equals ctxIndex, so the walk runs to null and falls through to the
                // registry lookup.
                inputContext = getChildWithHolder(inputContext, holder);
                ctxIndex++;
            }
            // Null when there are no virtual contexts or the index is past the end of the chain.
            if (inputContext != null) {
                return inputContext;
            }
        }
        InputDsqlMapContext directInputCtx = null;
        if (tempContextRegistry != null && !tempContextRegistry.isEmpty() && tempContextRegistry.hasInputContext(mapElem)) {
            directInputCtx = tempContextRegistry.getDirectInputContext(mapElem, index);
        }
        return directInputCtx != null ? directInputCtx : dsqlMapContext.getDirectInputContext(mapElem, index);
    }

    /**
     * Returns the first input context of the holder, anyway if it is a new or an old one according to the presence of
     * input context
     *
     * @return the first input context of the holder
     */
    protected InputDsqlMapContext getFirstVirtualInputContext() {
        // Starts from the first registered virtual context and climbs to the topmost same-holder
        // ancestor, so a context inserted before the others is still found.
        InputDsqlMapContext context = virtualInputContexts != null && !virtualInputContexts.isEmpty() ? virtualInputContexts.get(0)
                : null;
        // check if there is already an existant input context
        /*
         * Case for example with 3 insert :
         * 
         * newList.iterate([atRange]).var =
         * inputList.iterate([atRange]).element;
         * newRootElement.otherField = inputList.iterate([atRange]).element;
         * inputList.iterate([atRange]).name = "toto";
         * 
         * When reach the last new input context, the pattern will reach the holder with no input context. We need to
         * create a new virtual input context before all others.
         */
        return getFirstDirectContext(holder, context);
    }

    /**
     * Gets the first direct context of the given context, going up its parents while they have the element as holder.
     * Returns null if the given context is null.
     * 
     * @param mapElem
     * @param context
     * @return the first direct context of the given context having the element as holder.
     */
    protected InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem, InputDsqlMapContext context) {
        // Null when the given context is null or its own holder differs. Otherwise this is the
        // highest ancestor in the unbroken chain of contexts that have this holder.
        InputDsqlMapContext firstContext = null;
        InputDsqlMapContext inputContext = context;
        if (inputContext != null) {
            // loop on the parents while the holder matches
            while (inputContext != null && inputContext.getContextHolder() == mapElem) {
                firstContext = inputContext;
                // Looks for the parent
                inputContext = inputContext.getParent();
            }
        }
        return firstContext;
    }

    /**
     * Works only for AbstractInputDsqlMapContext instances; any other implementation throws
     * ClassCastException.
     */
    protected InputDsqlMapContext getChildWithHolder(InputDsqlMapContext inputContext, DSQLMapElem holder) {
        return ((AbstractInputDsqlMapContext) inputContext).getChildWithHolder(holder);
    }

    /**
     * Returns <code>true</code> if there is already parallel input context concerning the element,
     * <code>false</code>, otherwise.
     * 
     * @param mapElem the element
     * 
     * @return <code>true</code> if there is already parallel input context concerning the element,
     * <code>false</code>, otherwise.
     */
    @Override
    public boolean hasParallelDirectInputContext(DSQLMapElem mapElem) {
        // If we reach the holder, take care about virtual contexts.
        if (mapElem == this.holder) {
            // For the holder, a null or empty virtual list gives false without consulting the
            // registry or the map context.
            if (virtualInputContexts != null) {
                if (virtualInputContexts.size() > 1) {
                    // If there is more than one input contexts, it is a parallel mapping
                    return true;
                } else if (virtualInputContexts.size() == 1) {
                    // Check into virtual input contexts among retained input contexts
                    InputDsqlMapContext inputDsqlMapContext = virtualInputContexts.get(0);
                    return InputContextUtils.hasParallelInputContextInDecsendants(inputDsqlMapContext, mapElem);
                }
            }
            return false;
        }
        // Else, go through the registry and look for the parent context
        if (tempContextRegistry != null && !tempContextRegistry.isEmpty()) {
            // The registry parent decides when one is registered; otherwise the map context
            // answers.
            InputDsqlMapContext parentInputCtx = tempContextRegistry.getParentInputContext(mapElem);
            if (parentInputCtx != null) {
                return InputContextUtils.hasParallelInputContextInDecsendants(parentInputCtx, mapElem);
            }
        }
        return dsqlMapContext.hasParallelDirectInputContext(mapElem);
    }

    /**
     * Returns the appropriate direct input context for the given map element for a range 'atRange[index]'.
     * 
     * For the holder, it is looked for among the virtual input contexts.
     */
    @Override
    public InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int index, Range range) {
        // If we reach the holder, take care about virtual contexts.
        if (mapElem == this.holder) {
            // The holder is resolved from the virtual contexts only, even when that list is null.
            return InputContextUtils.getDirectInputContext(mapElem, virtualInputContexts, index, range);
        }
        // Else, go through the registry and look for the parent context
        if (tempContextRegistry != null && !tempContextRegistry.isEmpty()) {
            InputDsqlMapContext parentInputCtx = tempContextRegistry.getParentInputContext(mapElem);
            if (parentInputCtx != null) {
                return InputContextUtils.getDirectInputContext(mapElem, parentInputCtx, index, range);
            }
        }
        return dsqlMapContext.getDirectInputContext(mapElem, index, range);
    }

    /**
     * Always throws a {@link DsqlMapContextException}: no input context can be provided for a range here.
     */
    @Override
    public InputDsqlMapContext getVirtualInputContext(DSQLMapElem mapElem, Range range) {
        throw new DsqlMapContextException("Cannot provide an input context for the range " + range + " on output map element "
                + dsqlMapServices.getDsqlMapElemPaths().getAbsolutePath(mapElem));
    }

    /**
     * Keep in memory the new created context If the newInputContext's parent is the parent input context of the holder.
     * set the parent, otherwise add the context to the proper context.
     * 
     * @param newInputContext
     */
    public void onNewDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
            InputDsqlMapContext parentInputContext) {
        // Identity comparison with the holder's parent. A context created directly under it starts
        // a new virtual chain: only the child-to-parent link is set now, and the parent learns of
        // the child in register(). Any other context is linked both ways at once.
        if (this.parentInputContext == parentInputContext) {
            // Register the new context that is the start context of the holder
            registerNewVirtualContext(newInputContext);
            // Set the parent input context of the holder as parent of the new context
            setParent(newInputContext, parentInputContext);
        } else {
            // Links the virtual contexts to the proper parent context
            linkContexts(newInputContext, parentInputContext);
        }
    }

    /**
     * Creation order is kept; getFirstVirtualInputContext starts from index 0.
     */
    protected void registerNewVirtualContext(InputDsqlMapContext newInputContext) {
        if (virtualInputContexts == null) {
            virtualInputContexts = new ArrayList<>();
        }
        virtualInputContexts.add(newInputContext);
    }

    protected void setParent(InputDsqlMapContext child, InputDsqlMapContext parent) {
        ((AbstractInputDsqlMapContext) child).setParent(parent);
    }

    protected void addChild(InputDsqlMapContext parent, InputDsqlMapContext child) {
        ((AbstractInputDsqlMapContext) parent).addChild(child);
    }

    protected void linkContexts(InputDsqlMapContext child, InputDsqlMapContext parent) {
        setParent(child, parent);
        addChild(parent, child);
    }

    /**
     * Cancels the mapping. Start contexts are detached from their parent and forgotten; links made
     * by linkContexts are left as they are.
     */
    public void clear() {
        finished = true;
        if (virtualInputContexts != null) {
            // We should not register it on the parent context as it is a virtual node.
            virtualInputContexts.forEach(c -> setParent(c, null));
            virtualInputContexts.clear();
        }
        // Only clear the temporary registry when cancelled
        if (tempContextRegistry != null) {
            tempContextRegistry.clear();
        }
    }

    /**
     * Commits the mapping. The virtual list and the holder's parent stay in place after this.
     */
    public void register() {
        finished = true;

        // Put all temporary virtual input contexts to the actual registry
        if (virtualInputContexts != null) {
            virtualInputContexts.forEach(new Consumer<InputDsqlMapContext>() {
                @Override
                public void accept(InputDsqlMapContext ctx) {
                    // Refers to the provider's field. A start context whose parent was changed
                    // since creation is not added.
                    if (ctx.getParent() == parentInputContext) {
                        // Only register the parent -> child relationship for sibling contexts
                        addChild(parentInputContext, ctx);
                    }
                }
            });
        }

        // Clear the temporary registry
        if (tempContextRegistry != null) {
            // Once cleared, parent lookups fall back to the map context.
            tempContextRegistry.clear();
        }
    }

    /**
     * Becomes true after clear() or register(); nothing here resets it.
     */
    public boolean isFinished() {
        return finished;
    }

}
