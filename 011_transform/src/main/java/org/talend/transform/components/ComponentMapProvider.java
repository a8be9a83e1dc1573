/*
 * Builds the component maps for the inherited cache: generic maps through ComponentMapUtils, DSQL
 * maps from a workspace file and standard maps around a map node. The provider instance comes from
 * the plugin. The overridden getters call the base methods and only narrow the return type, so the
 * base class's caching and locking still apply.
 */
package org.talend.transform.components;

import com.valtano.transform.map.MapNode;

import org.eclipse.core.resources.IFile;
import org.talend.core.model.properties.Item;
import org.talend.transform.components.maps.ComponentDSQLMap;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.maps.ComponentMapUtils;
import org.talend.transform.components.maps.ComponentStandardMap;

public class ComponentMapProvider extends AbstractComponentMapProvider<ComponentMap<?>> {
    /**
     * Delegates to ComponentPlugin; no provider is created here.
     */
    public static ComponentMapProvider getInstance() {
        return ComponentPlugin.getComponentMapProvider();
    }

    @Override
    protected ComponentMap<?> createComponentMap(String mapPath, Item item, boolean fromReference) {
        return ComponentMapUtils.create(mapPath, item, fromReference);
    }

    @Override
    protected ComponentDSQLMap createComponentDSQLMap(IFile file) {
        return new ComponentDSQLMap(file);
    }

    @Override
    protected ComponentStandardMap createComponentStandardMap(MapNode mapNode) {
        return new ComponentStandardMap(mapNode);
    }

    @Override
    public synchronized ComponentDSQLMap getComponentDsqlMap(IFile file) {
        return (ComponentDSQLMap) super.getComponentDsqlMap(file);
    }

    @Override
    public synchronized ComponentStandardMap getComponentStandardMap(MapNode mapNode) {
        return (ComponentStandardMap) super.getComponentStandardMap(mapNode);
    }

}
