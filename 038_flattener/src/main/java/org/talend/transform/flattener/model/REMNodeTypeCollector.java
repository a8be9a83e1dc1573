package org.talend.transform.flattener.model;

import org.talend.transform.flattener.model.REMNode.AvroType;

/**
 * Collect REMNodes when traversing a model or a subtree a REMNode. Collect selected nodes by given types.
 */
public class REMNodeTypeCollector extends REMNodeCollector {

    /**
     * Collects root, array and map nodes.
     */
    public static REMNodeTypeCollector buildFullCollector() {
        return new REMNodeTypeCollector(AvroType.ARRAY, AvroType.MAP, AvroType.ROOT);
    }

    /**
     * Create a REMNodeTypeCollector for selected types
     * 
     * @param avroTypes types to collect.
     */
    public REMNodeTypeCollector(final AvroType... avroTypes) {
        super(initCollector(avroTypes));
    }

    /**
     * Matches only by the type passed in by the visit. If no types are given, nothing is
     * collected.
     */
    private static Collector initCollector(final AvroType... avroTypes) {
        return new Collector() {

            @Override
            public boolean collect(REMNode node, AvroType fieldpathType) {
                // collect if given fieldPathType matches one of the selected types
                for (AvroType pathType : avroTypes) {
                    if (pathType == fieldpathType) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

}
