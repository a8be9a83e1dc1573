/*
 * Gives flattening rules shared helpers. One walks up a node's parents to the nearest node flagged
 * as output. Others keep an output counter in FlatteningRuleParams under NBR_OF_OUTPUT_KEY. Call
 * getNbrOfOutput before incrementNbrOfOutput, since only it seeds the counter with 0.
 */
package org.talend.transform.avro.flattener.rules;

import org.talend.transform.avro.flattener.analysis.AnalysisModelNode;

public abstract class AbstractFlatteningRule implements IFlatteningRule {

    protected AnalysisModelNode getOutputAncestor(AnalysisModelNode node) {
        AnalysisModelNode ancestor = node.getParent();
        // The search starts from the parent, so the node itself is never returned; null means no
        // ancestor up to the root is an output.
        while (ancestor != null && !ancestor.getFlatteningParams().isOutput()) {
            ancestor = ancestor.getParent();
        }
        return ancestor;
    }
    
    protected boolean hasAnOutputAncestor(AnalysisModelNode node) {
        if (getOutputAncestor(node) != null) {
            return true;
        }
        return false;
    }
    
    protected int getNbrOfOutput(FlatteningRuleParams params) {
        if (!params.isDefined(FlatteningRuleParams.NBR_OF_OUTPUT_KEY)) {
            params.setParam(FlatteningRuleParams.NBR_OF_OUTPUT_KEY, 0);
        }
        
        return params.getIntegerParam(FlatteningRuleParams.NBR_OF_OUTPUT_KEY);
    }
    
    protected void incrementNbrOfOutput(FlatteningRuleParams params) {
        int value = params.getIntegerParam(FlatteningRuleParams.NBR_OF_OUTPUT_KEY);
        value++;
        params.setParam(FlatteningRuleParams.NBR_OF_OUTPUT_KEY, value);
    }
}
