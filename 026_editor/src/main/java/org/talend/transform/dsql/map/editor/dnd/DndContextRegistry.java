package org.talend.transform.dsql.map.editor.dnd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;

/**
 * Registry for temporary InputContexts when updating the Dsql.  
 */
public class DndContextRegistry {

    private DsqlMapApi dsqlMapApi;
    
    /**
     * HashMap lookups use equals/hashCode of DSQLMapElem.
     */
    private Map<DSQLMapElem, InputDsqlMapContext> tempContextMap = new HashMap<DSQLMapElem, InputDsqlMapContext>();
    
    /**
     * Maps a parent context to the child contexts registered under it. Top-level contexts are
     * stored under the null key, which HashMap allows.
     */
    private Map<InputDsqlMapContext, List<InputDsqlMapContext>> contextChildrenMap = new HashMap<InputDsqlMapContext, List<InputDsqlMapContext>>();
    
    /**
     * Holds ids rather than elements, so any instance with a registered id counts as involved.
     */
    private Set<String> involvedElemIds = new HashSet<String>();
    
    /**
     * 
     * Constructor 
     * @param dsqlMapApi
     */
    public DndContextRegistry(DsqlMapApi dsqlMapApi) {
        this.dsqlMapApi = dsqlMapApi;
    }

    /**
     * Reset the registry 
     */
    public void reset() {
       // Clears all temporary state. dsqlMapApi is kept.
       this.tempContextMap.clear();
       this.contextChildrenMap.clear();
       this.involvedElemIds.clear();
    }
    
    /**
     * Indicates if the mapElem is involved (particulary for input contexts computation)  
     * @param mapElem
     * @return
     */
    public boolean isInvolvedElement(DSQLMapElem mapElem) {
        // A DSQLMapRefOrExpanded is never reported as involved, even when its id was registered.
        if (!(mapElem instanceof DSQLMapRefOrExpanded) && this.involvedElemIds.contains(mapElem.getId())) {
            return true;
        }
        return false;
    }
    
    /**
     * Temporary registration of the input context of the given mapElem 
     * @param mapElem
     * @param inputContext
     */
    public void registerTempInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        this.tempContextMap.put(mapElem, inputContext);
        // Registering a temp context also marks the element as involved, so
        // registerInvolvedElement is not needed as well.
        this.involvedElemIds.add(mapElem.getId());
        registerChild(inputContext);
    }
    
    /**
     * Registers the given mapElem as being involved (particularly for input contexts computation)
     * @param mapElem
     */
    public void registerInvolvedElement(DSQLMapElem mapElem) {
        this.involvedElemIds.add(mapElem.getId());
    }

    private void registerChild(InputDsqlMapContext inputContext) {
        // Children keep insertion order, and the same context may be added twice.
        InputDsqlMapContext parentCtx = inputContext.getParent();
        List<InputDsqlMapContext> children = this.contextChildrenMap.get(parentCtx);
        if (children == null) {
            children = new ArrayList<InputDsqlMapContext>();
            this.contextChildrenMap.put(parentCtx, children);
        }
        children.add(inputContext);
    }

    /**
     * Indicates if the DSQLMapElem has a direct input context in tempContextMap 
     * @param mapElem
     * @return
     */
    public boolean hasDirectInputContext(DSQLMapElem mapElem) {
        if (this.tempContextMap.get(mapElem) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the relevant InputDsqlMapContext of the given mapElem :
     * <ul>
     *  <li>first in the internal registry tempContextMap</li>
     *  <li>then if not found in the global registry (localInputContexts)</li>
     * </ul> 
     * @param mapElem
     * @return
     */
    public InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem) {
        // The temp registry wins. The global context is consulted only when no temp context was
        // registered for mapElem.
        InputDsqlMapContext inputContext = this.tempContextMap.get(mapElem);
        if (inputContext != null) {
            return getLastDirectContext(mapElem, inputContext);
        }
        return this.dsqlMapApi.getDsqlMapContext().getLastDirectContext(mapElem);
    }
    
   /** 
    * Returns the deepest context held by mapElem, following the registered child contexts 
    * @param mapElem
    * @param inputDsqlMapContext
    * @return
    */
    private InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem, InputDsqlMapContext inputDsqlMapContext) {
        InputDsqlMapContext lastContext = null;
        InputDsqlMapContext inputContext = inputDsqlMapContext;
        if (inputContext != null) {
            // Descends while the context is held by mapElem (identity) and returns the deepest
            // one. Example: chain A -> B -> C all held by e returns C. If B's holder differs, A is
            // returned. Returns null when the start context is held by something else.
            while (inputContext != null && inputContext.getContextHolder() == mapElem) {
                lastContext = inputContext;
                inputContext = getChildWithHolder(inputContext, mapElem);
            }
        }
        return lastContext;
    }
    
    /** 
     * Returns, if exists, the child context of the given inputContext that holds the given mapElem  
     * @param inputContext
     * @param holder
     * @return
     */
    private InputDsqlMapContext getChildWithHolder(InputDsqlMapContext inputContext, DSQLMapElem holder) {
        List<InputDsqlMapContext> children = this.contextChildrenMap.get(inputContext);
        if (children != null) {
            for (InputDsqlMapContext childCtx : children) {
                // When several children share the holder, the first registered one wins.
                if (childCtx.getContextHolder() == holder) {
                    return childCtx;
                }
            }
        }
        return null;
    }

}
