package org.talend.transform.avro.flattener.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.transform.avro.flattener.FlattenerUtils;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode;

/**
 * Find the main branch, that is the branch with the max of possible rows
 *
 */
public class BranchBuilder {

    /**
     * Both collections are cleared at each findMainBranch call, so one builder cannot serve
     * concurrent calls.
     */
    private Map<AnalysisModelNode, Double> _weights = new HashMap<>();
    private List<AnalysisModelNode> _branchNodes = new ArrayList<>();
    
    public Branch findMainBranch(AnalysisModelNode node) {
        return findMainBranch(node, -1);
    }
    
    public Branch findMainBranch(AnalysisModelNode node, int maxLoopDepth) {
        _weights.clear();

        // A first pass to simulate the flattening process and identify all the possible branches
        // and the associated final row count.
        // For each different branch possible, we will keep the different nodes composing the path
        _branchNodes.clear();

        visitNodes(node, maxLoopDepth);

        AnalysisModelNode branchNode = getBranchNode();
        return new Branch(branchNode);
    }

    /**
     * Keeps the candidate with the largest weight. With equal weights the first one visited wins,
     * because the test is strict. Returns null when there is no candidate.
     */
    private AnalysisModelNode getBranchNode() {
        double maxWeight = 0.0;
        AnalysisModelNode branchNode = null;
        for (AnalysisModelNode node : _branchNodes) {

            double weight = _weights.get(node).doubleValue();
            if (branchNode == null || weight > maxWeight) {
                branchNode = node;
                maxWeight = weight;
            }
        }
        return branchNode;
    }

    private void visitNodes(AnalysisModelNode node, int maxLoopDepth) {
        // Weight is columns × rows, e.g. 3 columns × 4 rows = 12.0.
        double branchWeight = node.getBranchColumns() * node.getBranchRows();
        _weights.put(node, branchWeight);

        // With maxLoopDepth < 0 every leaf is a candidate. Otherwise only leaves within the depth
        // limit are candidates.
        if (node.isLeaf() && (maxLoopDepth < 0 || FlattenerUtils.getCurrentLoopDepth(node) <= maxLoopDepth)) {
            _branchNodes.add(node);
        } else {
            // Non-loop nodes always descend. A loop past the limit stops the walk and its parent
            // becomes the candidate instead, possibly more than once; duplicates do not change the
            // maximum.
            if (!node.isLoop() || (maxLoopDepth < 0 || node.getLoopDepth() <= maxLoopDepth)) {
                for (int i = 0; i < node.getChildrenSize(); i++) {
                    visitNodes(node.getChild(i), maxLoopDepth);
                }
            } else {
                _branchNodes.add(node.getParent());
            }
        }
    }
}
