/*
 * Supplies the Spark map types to a generic component-map provider by overriding its three factory
 * hooks and narrowing the return types of its two getters. getInstance returns the provider held
 * by Activator rather than constructing a new one.
 */
package org.talend.transform.components.spark;

import com.valtano.transform.map.MapNode;

import org.eclipse.core.resources.IFile;
import org.talend.core.model.properties.Item;
import org.talend.transform.components.AbstractComponentMapProvider;
import org.talend.transform.components.spark.maps.SparkComponentDSQLMap;
import org.talend.transform.components.spark.maps.SparkComponentMap;
import org.talend.transform.components.spark.maps.SparkComponentStandardMap;
import org.talend.transform.components.spark.utils.SparkComponentMapUtils;

public class SparkComponentMapProvider extends AbstractComponentMapProvider<SparkComponentMap<?>> {

    public static SparkComponentMapProvider getInstance() {
        return Activator.getComponentMapProvider();
    }

    @Override
    protected SparkComponentMap<?> createComponentMap(final String mapPath, final Item item, final boolean fromReference) {
        // Only mapPath reaches SparkComponentMapUtils.create; item and fromReference are not used
        // here.
        return SparkComponentMapUtils.create(mapPath);
    }

    @Override
    protected SparkComponentDSQLMap createComponentDSQLMap(final IFile dsqlFile) {
        return new SparkComponentDSQLMap(dsqlFile);
    }

    @Override
    protected SparkComponentStandardMap createComponentStandardMap(final MapNode rootNode) {
        return new SparkComponentStandardMap(rootNode);
    }

    @Override
    public synchronized SparkComponentDSQLMap getComponentDsqlMap(IFile dsqlFile) {
        // The cast requires the base getter to return an object built by createComponentDSQLMap;
        // any other type would throw ClassCastException.
        return (SparkComponentDSQLMap) super.getComponentDsqlMap(dsqlFile);
    }

    @Override
    public synchronized SparkComponentStandardMap getComponentStandardMap(MapNode rootNode) {
        return (SparkComponentStandardMap) super.getComponentStandardMap(rootNode);
    }
}
