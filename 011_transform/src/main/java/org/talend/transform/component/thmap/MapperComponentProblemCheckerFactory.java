/*
 * Picks the problem checker that matches the runtime class of the component map: the standard-map
 * checker for ComponentStandardMap and the DSQL checker for ComponentDSQLMap, tested in that
 * order. Any other map class, or a null map, yields null, so callers receive no checker in that
 * case.
 */
package org.talend.transform.component.thmap;

import org.talend.transform.components.maps.ComponentDSQLMap;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.maps.ComponentStandardMap;

public class MapperComponentProblemCheckerFactory {

    public static MapperComponentProblemChecker<?> createProblemChecker(
            ThMapConnectionContext connectionContext,
            MapperComponent mapperComponent,
            ComponentMap<?> componentMap) {

        if (componentMap instanceof ComponentStandardMap) {
            return new MapperComponentStandardMapProblemChecker(connectionContext, mapperComponent);
        }

        else if (componentMap instanceof ComponentDSQLMap) {
            return new MapperComponentDSQLMapProblemChecker(connectionContext, mapperComponent);
        }

        else {
            return null;
        }
    }

}
