package org.talend.transform.avro.flattener.analysis;

import org.talend.transform.avro.flattener.FlattenerConfig;
import org.talend.transform.avro.flattener.FlatteningParams;

/**
 * Estimates the size of the flattened output as columns times rows, summed over the analysis tree.
 * Loops with no upper bound count as the configured number of rows.
 */
public class WeightAnalysis {
	
	private FlattenerConfig _config;
	private WeightAnalysisParams _params;
	
	public WeightAnalysis(FlattenerConfig config) {
		_config = config;
		_params = config.getWeightAnalysisParams();
	}
	
	///////////////////////////////////////
	// Weight estimation (before computing the flattening model)
	///////////////////////////////////////
	
	public double estimateInitialWeight(AnalysisModelNode root) {
		Weight weight = new Weight();
		estimateInitialWeight(root, weight);
		return weight.getValue();
	}
	
	private void estimateInitialWeight(AnalysisModelNode node, Weight weight) {
        // update
        if (node.isRoot()) {
        	// The root counts as a single row, so only its column count is added.
        	weight.add(node.getColumns());
        } else {
        	// A non-root node weighs its own columns times the rows inherited from its ancestors.
        	// For example, 3 columns under a path of 10 rows gives 30 before the weight factor.
        	double value = node.getColumns() * node.getHeritedRows(_params.getUnboundedLoopRows());
        	value = value * node.getHeritedWeightFactor();
        	weight.add(value);
        }
        // recurse
        for (int i=0; i<node.getChildrenSize(); i++) {
            AnalysisModelNode child = node.getChild(i);
            estimateInitialWeight(child, weight);
        }
    }
	
	///////////////////////////////////////
	// Weight estimation (after computing the default flattening model)
	///////////////////////////////////////
	
	public double estimateDefaultFinalWeight(AnalysisModelNode root) {
		Weight weight = new Weight();
		estimateDefaultFinalWeight(root, weight);
		return weight.getValue();
	}
	
	private void estimateDefaultFinalWeight(AnalysisModelNode node, Weight weight) {
        // update weights of current node
        AnalysisModelNode parent = node.getParent();
        // With no parent, the branch starts from zero columns and one row, so the node's own
        // values pass through unchanged.
        double branchColumns = 0;
        double branchRows = 1;
        if (parent != null) {
        	branchColumns = parent.getBranchColumns();
        	branchRows = parent.getBranchRows();
        }
        
    	// Branch values must be stored before recursing, because each child reads them from its
    	// parent.
    	node.setBranchColumns(node.getColumns() + branchColumns);
    	branchRows = node.getRows(_params.getUnboundedLoopRows()) * branchRows;
    	branchRows = branchRows * node.getWeightFactor();
    	node.setBranchRows(branchRows);
    	
		// recurse if we're on an inner node     
        if (node.hasChildren()) {
        	for (int i=0; i<node.getChildrenSize(); i++) {
                AnalysisModelNode child = node.getChild(i);
                estimateDefaultFinalWeight(child, weight);
            }
        } else {
        	// or aggregate into total  weight if we're on a leaf node
        	weight.add(node.getBranchColumns() * node.getBranchRows());
        }
    }

	///////////////////////////////////////
	// Final weight estimation for the current flattening model
	///////////////////////////////////////
	
	public double estimateFinalWeight(AnalysisModelNode root) {
		Weight weight = new Weight();
		estimateFinalWeight(root, weight);
		return weight.getValue();
	}
	
	private void estimateFinalWeight(AnalysisModelNode node, Weight weight) {
        // update weights of current node
        AnalysisModelNode parent = node.getParent();
        double branchColumns = 0;
        double branchRows = 1;
        if (parent != null) {
        	branchColumns = parent.getBranchColumns();
        	branchRows = parent.getBranchRows();
        }
        
        FlatteningParams flatteningParams = node.getFlatteningParams();
        
        // Update the branchRows and branchColumns according to the flattening params
        if (flatteningParams.isOutput()) {
        	// An output node is expected to have a parent here.
        	if (parent.getAvroType() == AnalysisModelNode.AvroType.UNION) {
            	// An "oneOf" is an option only if it is an "output" option (means that the columns introduced by the branch are meaningful if this is not null)
            	weight.add(branchColumns * branchRows * node.getWeightFactor());
            }
        	
        	// An output node restarts the branch with its own columns plus one, dropping the
        	// columns inherited from the parent.
        	node.setBranchColumns(node.getColumns() + 1);
        	node.setBranchRows(node.getRows(_params.getUnboundedLoopRows()) * branchRows * node.getWeightFactor());
        } else if (flatteningParams.isConcat()) {
        	node.setBranchColumns(node.getColumns() + branchColumns);
        	// Concat keeps the parent's row count; the node's own rows are not multiplied in.
        	node.setBranchRows(branchRows * node.getWeightFactor());
        } else if (flatteningParams.isFirstValues()) {
        	// First-values uses a fixed column count from the configuration instead of the node's
        	// columns, and does not multiply in the node's rows.
        	node.setBranchColumns(_config.getNbrOfFirstValues() + branchColumns);
        	node.setBranchRows(branchRows * node.getWeightFactor());
        } else {
        	node.setBranchColumns(node.getColumns() + branchColumns);
        	node.setBranchRows(node.getRows(_params.getUnboundedLoopRows()) * branchRows * node.getWeightFactor());
        }
                    	
        // update the total weight when possible
        if (updateWeight(node)) {
        	weight.add(node.getBranchColumns() * node.getBranchRows());
        }
        
        // recurse
        for (int i=0; i<node.getChildrenSize(); i++) {
            AnalysisModelNode child = node.getChild(i);
            estimateFinalWeight(child, weight);
        }
    }
	
	/**
	 * Returns false for unions and for nodes with any non-output child. A non-union leaf always
	 * returns true.
	 */
	private boolean updateWeight(AnalysisModelNode node) {
		// The weight of the node is added to the total unless
		// - it is a "oneOf" node
		// - or one of its children is not an output
		
		boolean update = (node.getAvroType() != AnalysisModelNode.AvroType.UNION);
		if (update && node.hasChildren()) {
			for (int i=0; i<node.getChildrenSize(); i++) {
                AnalysisModelNode child = node.getChild(i);
                if (child.getFlatteningParams().isOutput() == false) {
                	update = false;
                	break;
                }
            }
		}
		
		return update;
	}
	
	///////////////////////////////////////
	// Utility class
	///////////////////////////////////////
	
	private static class Weight {
		private double _value;
		
		public Weight() {
			_value = 0D;
		}
		
		public void add(double value) {
			_value += value;
		}
		
		public double getValue() {
			return _value;
		}
	}
}
