package org.talend.transform.dsql.map.services.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

/**
 * Registry of every <code>DSQLMapElem</code> which are context holder.
 */
public class ContextRegistry {

    /**
     * Context holder -> <code>InputDsqlMapContext</code>
     */
    protected Map<DSQLMapElem, InputDsqlMapContext> mapElemToInputContexts = new HashMap<>();

    /**
     * True if registry is empty.
     * 
     * @return true if empty
     */
    public synchronized boolean isEmpty() {
        return mapElemToInputContexts.isEmpty();
    }

    /**
     * True if element has input context.
     * 
     * @param mapElem element
     * @return true if has inputContext
     */
    public synchronized boolean hasInputContext(DSQLMapElem mapElem) {
        // A key registered with a null context counts as having no input context.
        if (mapElemToInputContexts
                .get(mapElem) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Put input context in registry. Replaces any context already registered for the holder.
     * 
     * @param mapElem
     * @param inputContext
     */
    public synchronized void registerInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        mapElemToInputContexts.put(mapElem, inputContext);
    }

    /**
     * Put input contexts in registry. Replaces any context already registered for a holder (map elem).
     * 
     * @param contexts map element -> input context map
     */
    public synchronized void registerInputContexts(Map<DSQLMapElem, InputDsqlMapContext> contexts) {
        // Entries are copied one by one, so later entries replace earlier ones for the same
        // holder.
        for (Map.Entry<DSQLMapElem, InputDsqlMapContext> entry : contexts.entrySet()) {
            mapElemToInputContexts.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Get closest parent input context of map element. When we reached the root of the map without finding one, the default
     * input context is returned.
     * 
     * @param mapElem
     * @return closest parent input context or default context
     */
    public synchronized InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem) {
        // The element itself is never looked up; the search starts at its parent and climbs to the
        // root, which is still checked because the loop stops only once the next parent would be
        // null.
        DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
        InputDsqlMapContext inputContext = mapElemToInputContexts.get(parent);
        while (inputContext == null && parent != null && DSQLMapModelUtils.getParent(parent) != null) {
            parent = DSQLMapModelUtils.getParent(parent);
            inputContext = mapElemToInputContexts.get(parent);
        }
        if (inputContext != null) {
            // If the context found is not held by that ancestor, the result here is null, not the
            // default context.
            return getLastDirectContext(parent, inputContext);
        } else {
            return getDefaultInputContext();
        }
    }

    /**
     * Returns null here, so getParentInputContext yields null when no ancestor has a context
     * unless a subclass overrides this.
     */
    protected synchronized InputDsqlMapContext getDefaultInputContext() {
        return null;
    }

    public synchronized InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem) {
        return getFirstDirectContext(mapElem, mapElemToInputContexts);
    }

    protected InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem, Map<DSQLMapElem, InputDsqlMapContext> contextMap) {
        InputDsqlMapContext inputDsqlMapContext = contextMap.get(mapElem);
        return getFirstDirectContext(mapElem, inputDsqlMapContext);
    }

    /**
     * Walks up through parents while the holder is mapElem (identity check) and returns the
     * topmost one. Returns null if the start context is null or held by another element.
     */
    public synchronized InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem,
            InputDsqlMapContext inputDsqlMapContext) {
        InputDsqlMapContext firstContext = null;
        InputDsqlMapContext inputContext = inputDsqlMapContext;
        if (inputContext != null) {
            while (inputContext != null && inputContext.getContextHolder() == mapElem) {
                firstContext = inputContext;
                inputContext = inputContext.getParent();
            }
        }
        return firstContext;
    }

    public synchronized InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem) {
        return getLastDirectContext(mapElem, mapElemToInputContexts);
    }

    protected InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem,
            Map<DSQLMapElem, InputDsqlMapContext> contextMap) {
        InputDsqlMapContext inputDsqlMapContext = contextMap.get(mapElem);
        return getLastDirectContext(mapElem, inputDsqlMapContext);
    }

    /**
     * Walks down through children held by mapElem and returns the deepest one. Returns null under
     * the same conditions as getFirstDirectContext.
     */
    protected InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem,
            InputDsqlMapContext inputDsqlMapContext) {
        InputDsqlMapContext lastContext = null;
        InputDsqlMapContext inputContext = inputDsqlMapContext;
        if (inputContext != null) {
            while (inputContext != null && inputContext.getContextHolder() == mapElem) {
                lastContext = inputContext;
                inputContext = getChildWithHolder(inputContext, mapElem);
            }
        }
        return lastContext;
    }

    /**
     * Get direct input context on context holder.
     * 
     * @param mapElem context holder
     * @param index index on direct context (context generate for the mapElem)
     * @return inputContext
     */
    public synchronized InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int index) {
        InputDsqlMapContext inputContext = getFirstDirectContext(mapElem);
        int ctxIndex = 0;
        // Index 0 returns the first direct context. An index past the chain, or a negative index,
        // runs to the end of the chain and yields null.
        while (ctxIndex != index && inputContext != null) {
            inputContext = getChildWithHolder(inputContext, mapElem);
            ctxIndex++;
        }
        if (inputContext != null) {
            return inputContext;
        } else {
            return null;
        }
    }

    /**
     * An element without a first direct context gives an empty list.
     */
    public synchronized List<InputDsqlMapContext> getAllDirectInputContext(DSQLMapElem mapElem) {
        List<InputDsqlMapContext> contexts = new ArrayList<>();
        InputDsqlMapContext inputContext = getFirstDirectContext(mapElem);
        if (inputContext != null) {
            populateAllDirectInputContext(contexts, inputContext, mapElem);
        }
        return contexts;
    }

    /**
     * Insert children input context (with same holder) following <code>inputContext</code> into <code>contexts</code>.
     * 
     * @param contexts direct context list where add next direct context.
     * @param inputContext direct parent used to get next direct children.
     * @param mapElem
     */
    protected void populateAllDirectInputContext(List<InputDsqlMapContext> contexts, InputDsqlMapContext inputContext, DSQLMapElem mapElem) {
        // Depth-first, parent before children. It follows every child held by mapElem, so the list
        // can contain more entries than the single chain that getDirectInputContext walks.
        contexts.add(inputContext);
        List<InputDsqlMapContext> children = ((AbstractInputDsqlMapContext) inputContext).getChildrenWithHolder(mapElem);
        for (InputDsqlMapContext child : children) {
            populateAllDirectInputContext(contexts, child, mapElem);
        }
    }

    public synchronized boolean isDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        if (hasInputContext(mapElem)) {
            InputDsqlMapContext context = getFirstDirectContext(mapElem);
            if (context == inputContext) {
                return true;
            }
            // Follows only the single chain returned by getChildWithHolder and compares by
            // identity.
            do {
                if (context == null) {
                    return false;
                }
                context = getChildWithHolder(context, mapElem);
            } while (context != inputContext);
            return true;
        }
        return false;
    }

    protected InputDsqlMapContext getChildWithHolder(InputDsqlMapContext inputContext, DSQLMapElem mapElem) {
        // Requires every registered context to be an AbstractInputDsqlMapContext; any other
        // implementation fails the cast.
        return ((AbstractInputDsqlMapContext) inputContext).getChildWithHolder(mapElem);
    }

    /**
     * Remove an input context in the registry and return the first direct input context.
     * 
     * @param mapElem
     * @return first direct input context or null
     */
    public synchronized InputDsqlMapContext removeInputContext(DSQLMapElem mapElem) {
        InputDsqlMapContext inputContext = getFirstDirectContext(mapElem);
        // The entry stays if the registered context is held by a different element; in that case
        // null is returned and nothing is removed.
        if (inputContext != null) {
            mapElemToInputContexts.remove(mapElem);
        }
        return inputContext;
    }

    public synchronized void clear() {
        mapElemToInputContexts.clear();
    }

}
