package org.talend.transform.avro.flattener.rules;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.avro.flattener.FlattenerConfig;
import org.talend.transform.avro.flattener.FlattenerUtils;
import org.talend.transform.avro.flattener.analysis.AnalysisModel;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode.AvroType;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode.LoopType;

/**
 * Compute the main branch of the model depending on current configuration
 * The main branch is the branch of tree with the max of possible values. If a node belongs
 * to an ignored branch, then for one output line, this node will be used with one of it's value (first, concat, etc)
 * 
 *
 */
public class MainBranchRule extends AbstractFlatteningRule {
    private boolean _allowMultiOutputForLoop;
    private boolean _allowMultiOutputForUnion;
    private int _maxNbrOfOutput;
    private boolean _allowConcat;
    private BranchBuilder _builder;
    
    /**
     * Branches kept across apply calls. init does not clear them, so the first apply ever made on
     * this instance computes the main branch.
     */
    private List<Branch> _visitedBranches;
    
    private int _mainBranchMaxLoopDepth;
    private int _outputBranchDepthThreshold;
      
    public MainBranchRule() {
        _builder = new BranchBuilder();
        _visitedBranches = new ArrayList<>();
    }

    @Override
    public boolean isEnabled(FlattenerConfig config, FlatteningRuleParams params) {
        return true;
    }

    @Override
    public void init(FlattenerConfig config, AnalysisModel model, FlatteningRuleParams params) {
        _allowMultiOutputForLoop = config.isAllowMultiOutputForLoop();
        _allowMultiOutputForUnion = config.isAllowMultiOutputForUnion();
        _maxNbrOfOutput = config.getMaxNumberOfOutput();
        _allowConcat = config.isAllowConcat();
        // -1 means no loop depth limit.
        _mainBranchMaxLoopDepth = config.isAllowMainBranchMaxLoopDepth() ? config.getMainBranchMaxLoopDepth() : -1;
        _outputBranchDepthThreshold = config.getOutputBranchDepthThreshold();
    }
    
    private boolean isInAnalysedBranch(AnalysisModelNode node) {
        for (Branch branch : _visitedBranches) {
            if (branch.isInBranch(node)) {
                return true;
            }
        }
        return false;
    }
        
    @Override
    public boolean isRelevant(AnalysisModelNode node, FlatteningRuleParams params) {
        // Nodes already inside a computed branch are skipped. Every other node gets output, concat
        // or first-values handling.
        if (!isInAnalysedBranch(node)) {
            return true;
        }
        
        return false;
    }
    
    private int getRelativeLoopDepth(AnalysisModelNode node) {
        int maxLoopDepth = FlattenerUtils.getMaxLoopDepth(node);
        int currentLoopDepth = FlattenerUtils.getCurrentLoopDepth(node);
        // Loop levels from this node down, counting this one. For example, max depth 3 and current
        // depth 1 give 3.
        return maxLoopDepth - currentLoopDepth + 1;
    }
    
    private boolean needOutput(AnalysisModelNode node) {    
        // A node qualifies when it is a complex loop and loop multi-output is on, or when its
        // parent is a union and union multi-output is on. It is still refused when fewer loop
        // levels remain than the threshold.
        if ((node.isComplexLoop() && _allowMultiOutputForLoop) 
            || ((node.getParent() != null && node.getParent().getAvroType() == AvroType.UNION) && _allowMultiOutputForUnion)) {
            if (getRelativeLoopDepth(node) < _outputBranchDepthThreshold) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void apply(AnalysisModelNode node, FlatteningRuleParams params) {
        // The first call becomes the main branch of the whole model.
        if (_visitedBranches.isEmpty()) {
            // Main Branch
            Branch branch = _builder.findMainBranch(node, _mainBranchMaxLoopDepth);
            _visitedBranches.add(branch);
            node.getFlatteningParams().setMainBranch(branch);
        } else {
            // The output count lives in the shared params, so the cap applies across all nodes of
            // the pass.
            if (needOutput(node) && getNbrOfOutput(params) < _maxNbrOfOutput) {
                node.getFlatteningParams().setOutput(true);
                incrementNbrOfOutput(params);
                
                // And compute new main branch on this element        
                // If main branch max loop depth parameter defined, we add the current loop depth to limit also sub loop
                int localMaxLoopDepth = _mainBranchMaxLoopDepth >= 0 ? FlattenerUtils.getCurrentLoopDepth(node) + _mainBranchMaxLoopDepth - 1 : -1;
                Branch branch = _builder.findMainBranch(node, localMaxLoopDepth);
                
                _visitedBranches.add(branch);
                node.getFlatteningParams().setMainBranch(branch);
            } else {
                // Concat only at loop level. Loop macro element stay in the main branch.
                if (node.isLoop()) {
                    if (node.getLoopType() == LoopType.PRIMITIVE) {
                        if (_allowConcat) {
                            node.getFlatteningParams().setConcat(true);
                        } else {
                            node.getFlatteningParams().setFirstValues(true);
                        }
                    } else {
                        node.getFlatteningParams().setFirstValues(true);
                    }
                }
            }
        }
    }
}
