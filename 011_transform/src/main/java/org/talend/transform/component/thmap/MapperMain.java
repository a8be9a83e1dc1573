/*
 * Builds one MapperManager from the given component at construction and hands it out.
 */
package org.talend.transform.component.thmap;

import org.talend.transform.component.thmap.managers.MapperManager;

public class MapperMain {

    private MapperManager mapperManager;

    public MapperMain(MapperComponent component) {

        mapperManager = new MapperManager(component);
    }

    /**
     * Returns the instance created in the constructor on every call.
     */
    public MapperManager getMapperManager() {
        return mapperManager;
    }

    public void loadInitialParamters() {

    }
}
