package org.talend.transform.components;

import java.util.List;

import org.talend.core.model.process.Problem;
import org.talend.transform.components.maps.ComponentMap;

/**
 * Reports problems for the given connection types compared with a component map. M is the element
 * type of that map.
 */
public interface IComponentProblemChecker<M> {

    // provide problems for a given connectionType compared with a component
    // maps collection
    public List<Problem> checkConnections(ConnectionType[] connectionTypes, ComponentMap<M> componentMap, boolean isExport);

}
