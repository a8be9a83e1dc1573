/*
 * Picks the checker subclass from the runtime type of the component map: a standard map gets the
 * standard checker and a DSQL map gets the DSQL checker. Any other map, including null, yields
 * null, so callers must handle a missing checker.
 */
package org.talend.transform.components.spark;

import org.talend.transform.components.maps.ComponentDSQLMap;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.maps.ComponentStandardMap;

public class TDMExternalNodeProblemCheckerFactory {

    public static TDMExternalNodeProblemChecker<?> createProblemChecker(
            TDMSparkComponentConnectionContext connectionContext, TDMExternalNode tdmExternalNode,
            ComponentMap<?> componentMap, String componentName) {
        if (componentMap instanceof ComponentStandardMap) {
            return new TDMExternalNodeStandardMapProblemChecker(connectionContext, tdmExternalNode, componentName);
        } else if (componentMap instanceof ComponentDSQLMap) {
            return new TDMExternalNodeDSQLMapProblemChecker(connectionContext, tdmExternalNode, componentName);
        }
        return null;
    }

}
