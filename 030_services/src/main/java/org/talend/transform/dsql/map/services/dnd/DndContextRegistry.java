package org.talend.transform.dsql.map.services.dnd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;

/**
 * Temporary input contexts created during a drag-and-drop check, with their parent-to-children
 * links. They are kept apart from the map context until reset().
 */
public class DndContextRegistry {

    /** The ctor parameter. */
    private DsqlMapServices dsqlMapServices;

    /** Map of relations between elements and input context provided by links. */
    private Map<DSQLMapElem, InputDsqlMapContext> tempContextMap = new HashMap<>();

    /** Children of each parent input context, for the registered temporary input contexts. */
    private Map<InputDsqlMapContext, List<InputDsqlMapContext>> contextChildrenMap = new HashMap<>();

    /** List of element on which the virtual context impact. */
    private Set<String> involvedElemIds = new HashSet<>();

    public DndContextRegistry(DsqlMapServices dsqlMapServices) {
        this.dsqlMapServices = dsqlMapServices;
    }

    /**
     * Resets the context of registry
     */
    public void reset() {
        tempContextMap.clear();
        contextChildrenMap.clear();
        involvedElemIds.clear();
    }

    public boolean isInvolvedElement(DSQLMapElem mapElem) {
        // Ids are compared, not instances. Ref or expanded elements never count, even when their
        // id was registered.
        return !(mapElem instanceof DSQLMapRefOrExpanded) && this.involvedElemIds.contains(mapElem.getId());
    }

    public void registerTempInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        // Memorize the link
        tempContextMap.put(mapElem, inputContext);
        involvedElemIds.add(mapElem.getId());
        // And the associated context.
        registerChild(inputContext);
    }

    public void registerInvolvedElement(DSQLMapElem mapElem) {
        involvedElemIds.add(mapElem.getId());
    }

    private void registerChild(InputDsqlMapContext inputContext) {
        // The parent may be null; HashMap accepts a null key, so parentless contexts are grouped
        // together.
        InputDsqlMapContext parentCtx = inputContext.getParent();
        // Add the created child context on the children list of its parent.
        List<InputDsqlMapContext> children = contextChildrenMap.get(parentCtx);
        if (children == null) {
            children = new ArrayList<>();
            contextChildrenMap.put(parentCtx, children);
        }
        children.add(inputContext);
    }

    /**
     * Returns true if a temporary input context is registered for the element.
     *
     * @param mapElem the element.
     *
     * @return true if a temporary input context is registered for the element.
     */
    public boolean hasDirectInputContext(DSQLMapElem mapElem) {
        // A context registered as null counts as absent.
        return tempContextMap.get(mapElem) != null;
    }

    /**
     * Returns the last input context that represents the context of mapElem. Can be temporary.
     *
     * @param mapElem
     * @return last input context that represents the context of mapElem. Can be temporary.
     */
    public InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem) {
        InputDsqlMapContext inputContext = tempContextMap.get(mapElem);
        if (inputContext != null) {
            // Once a temporary context exists, only temporary children are followed and the map
            // context is not consulted.
            return getLastDirectContext(mapElem, inputContext);
        }
        return dsqlMapServices.getDsqlMapContext().getLastDirectContext(mapElem);
    }

    private InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        InputDsqlMapContext lastContext = null;
        if (inputContext != null) {
            // loop on the children while the holder matches
            while (inputContext != null && inputContext.getContextHolder() == mapElem) {
                lastContext = inputContext;
                // Looks for the child
                inputContext = getChildWithHolder(inputContext, mapElem);
            }
        }
        return lastContext;
    }

    private InputDsqlMapContext getChildWithHolder(InputDsqlMapContext inputContext, DSQLMapElem holder) {
        List<InputDsqlMapContext> children = contextChildrenMap.get(inputContext);
        if (children != null) {
            for (InputDsqlMapContext childCtx : children) {
                if (childCtx.getContextHolder() == holder) {
                    return childCtx;
                }
            }
        }
        return null;
    }

}
