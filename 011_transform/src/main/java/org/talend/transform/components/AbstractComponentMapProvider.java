package org.talend.transform.components;

import com.valtano.transform.map.MapNode;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.talend.core.model.properties.Item;
import org.talend.transform.components.maps.ComponentDSQLMap;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.utils.ComponentDSQLMapUtils;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * Hands out component maps and caches only DSQL maps, keyed by their map file. Standard maps, and
 * maps with no DSQL file, are built anew on every request.
 */
public abstract class AbstractComponentMapProvider<C extends ComponentMap<?>> {
    /**
     * Weak keys let an entry disappear once nothing else holds the IFile key, so a cached map may
     * be rebuilt later.
     */
    protected Map<IFile, ComponentMapItem<C>> cache = new WeakHashMap<IFile, ComponentMapItem<C>>();

    /**
     * Return a component map for the specified map path. DSQL maps are cached by their map file; other maps are
     * created on each call.
     * 
     * @param mapPath
     * @param item
     * @param fromReference
     * @return a ComponentMap instance.
     */
    public synchronized C getComponentMap(String mapPath, Item item, boolean fromReference) {
        // A null key means this map is not cached, so a fresh instance is returned each time.
        IFile key = getComponentMapKey(mapPath, item, fromReference);
        if (key == null) {
            return createComponentMap(mapPath, item, fromReference);
        }
        ComponentMapItem<C> compItem = cache.get(key);
        if (compItem == null) {
            C componentMap = createComponentMap(mapPath, item, fromReference);
            // The file's modification stamp is stored with the map so later calls can tell whether
            // the file changed since creation.
            compItem = new ComponentMapItem<C>(key.getModificationStamp(), componentMap);
            cache.put(key, compItem);
        } else if (compItem.getLastModifStamp() != key.getModificationStamp()) {
            compItem.clear();
            compItem = new ComponentMapItem<C>(key.getModificationStamp(), compItem.getComponentMap());
            cache.put(key, compItem);
        }
        return compItem.getComponentMap();
    }

    /**
     * Same as the full overload with no item and fromReference false: cached only if mapPath is a
     * DSQL map.
     */
    public synchronized C getComponentMap(String mapPath) {
        return getComponentMap(mapPath, null, false);
    }

    protected abstract C createComponentMap(String mapPath, Item item, boolean fromReference);

    /**
     * Return a component map that has the specified DSQL map file bound to it.
     * 
     * @param file
     * @return the cached ComponentMap instance for the file.
     */
    public synchronized C getComponentDsqlMap(IFile file) {
        // This shares the cache with getComponentMap, so a DSQL file reached either way yields the
        // same instance.
        ComponentMapItem<C> compItem = cache.get(file);
        if (compItem == null) {
            compItem = new ComponentMapItem<C>(file.getModificationStamp(), createComponentDSQLMap(file));
            cache.put(file, compItem);
        } else if (compItem.getLastModifStamp() != file.getModificationStamp()) {
            compItem.clear();
            compItem = new ComponentMapItem<C>(file.getModificationStamp(), compItem.getComponentMap());
            cache.put(file, compItem);
        }
        return compItem.getComponentMap();
    }

    protected abstract C createComponentDSQLMap(IFile file);

    /**
     * Return a component map that will "manage" the specified standard map node.
     * 
     * @param mapNode
     * @return a ComponentMap instance.
     */
    public synchronized C getComponentStandardMap(MapNode mapNode) {
        // Never cached; each call returns a new wrapper for the node.
        return createComponentStandardMap(mapNode);
    }

    protected abstract C createComponentStandardMap(MapNode mapNode);

    public synchronized void clear() {
        cache.clear();
    }

    /**
     * Returns the key to be used to put in the cache.
     * 
     * @param mapPath
     * @param item
     * @param fromReference
     * @return the key to use or null if the creation of this instance requires no need for ComponentMapProvider cache
     * (i.e. no purposeful caching of the instance already being done).
     */
    private IFile getComponentMapKey(String mapPath, Item item, boolean fromReference) {
        // For a reference, whatever file the reference resolves to becomes the key; a null result
        // disables caching.
        if (fromReference) {
            return ComponentDSQLMapUtils.fetchDsqlMapFileFromReference(mapPath, item);
        }
        if (ComponentDSQLMapUtils.isDsqlMap(mapPath)) {
            return TransformResourceUtil.getMapIFile(mapPath);
        }
        return null;
    }

    /**
     * Releases every cached map; clear() provides the locking.
     */
    public void dispose() {
        clear();
    }

    /**
     * Pairs a component map with the modification stamp of the file it was built from.
     */
    protected static class ComponentMapItem<P> {
        private long lastModifStamp;
        private P componentMap;

        public ComponentMapItem(long lastModifStamp, P componentMap) {
            this.lastModifStamp = lastModifStamp;
            this.componentMap = componentMap;
        }

        public long getLastModifStamp() {
            return lastModifStamp;
        }

        public P getComponentMap() {
            return componentMap;
        }

        /**
         * Cached entries must be ComponentDSQLMap instances, otherwise this cast throws
         * ClassCastException.
         */
        public void clear() {
            ((ComponentDSQLMap) componentMap).clearDsqlMap();
        }

    }
}
