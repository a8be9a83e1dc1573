/*
 * Represents a branch by its final node only: isInBranch walks parent links from that node to the
 * root and reports whether the given node, compared by identity, is met on the way.
 */
package org.talend.transform.avro.flattener.rules;

import org.talend.transform.avro.flattener.analysis.AnalysisModelNode;

public class Branch {
    private AnalysisModelNode _finalNode;

    public AnalysisModelNode getFinalNode() {
        return _finalNode;
    }
    
    public Branch(AnalysisModelNode finalNode) {
        super();
        _finalNode = finalNode;
    }
    
    public boolean isInBranch(AnalysisModelNode node) {
        AnalysisModelNode myNode = _finalNode;
        while(myNode != null) {
            if (myNode == node) {
                break;
            }
            myNode = myNode.getParent();
        }
        
        if (myNode != null) {
            return true;
        }
        return false;
    }
}
