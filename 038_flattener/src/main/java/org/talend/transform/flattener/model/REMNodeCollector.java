/*
 * Gathers REMNodes as a tree is visited: each array, map or root visit asks the given Collector
 * whether to keep the node, passing that node's kind, then defers to the base visitor. Record and
 * union visits only defer. Nodes build up across calls, so reusing one instance adds to earlier
 * results.
 */
package org.talend.transform.flattener.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.transform.flattener.model.REMNode.AvroType;

/**
 * Collect REMNodes when traversing a model or a subtree a REMNode.<br/>
 * Uses a Collector instance to select nodes to collect.
 */
public class REMNodeCollector extends BaseREMVisitor {

    public interface Collector {
        boolean collect(REMNode node, AvroType fieldpathType);
    }

    /**
     * Filled in the order the visit methods reach nodes and never cleared here.
     */
    private List<REMNode> collectedNodes = new ArrayList<REMNode>();

    private Collector collector;

    public REMNodeCollector(Collector collector) {
        this.collector = collector;
    }

    protected Collector getCollector() {
        return collector;
    }

    @Override
    public Boolean visitRecord(RecordNode recordNode) {
        return super.visitRecord(recordNode);
    }

    @Override
    public Boolean visitArray(REMNode arrayNode) {
        // The kind passed comes from which visit method runs, not from the node itself.
        if (collector.collect(arrayNode, AvroType.ARRAY)) {
            collectedNodes.add(arrayNode);
        }
        return super.visitArray(arrayNode);
    }

    @Override
    public Boolean visitMap(REMNode mapNode) {
        if (collector.collect(mapNode, AvroType.MAP)) {
            collectedNodes.add(mapNode);
        }
        return super.visitMap(mapNode);
    }

    @Override
    public Boolean visitUnion(UnionNode unionNode) {
        return super.visitUnion(unionNode);
    }

    @Override
    public Boolean visitRoot(REMNode rootNode) {
        if (collector.collect(rootNode, AvroType.ROOT)) {
            collectedNodes.add(rootNode);
        }
        return super.visitRoot(rootNode);
    }

    public List<REMNode> getCollectedNodes() {
        // Read-only view of the live list, so it also shows nodes collected later.
        return Collections.unmodifiableList(collectedNodes);
    }

    public REMNode[] getCollectedNodesAsArray() {
        // Unlike the view above, this is a copy taken now.
        return collectedNodes.toArray(new REMNode[collectedNodes.size()]);
    }

}
