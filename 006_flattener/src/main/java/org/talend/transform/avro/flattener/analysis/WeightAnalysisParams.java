/*
 * Holds the row figure that the weight analysis passes into each node's row estimate, 1000 unless
 * set. getACopy gives a separate instance, so one configuration can be tuned without changing
 * another.
 */
package org.talend.transform.avro.flattener.analysis;

public class WeightAnalysisParams {
	
	public static final double DEFAULT_UNBOUNDED_LOOP_ROWS = 1000D;
	
	private double _unboundedLoopRows = DEFAULT_UNBOUNDED_LOOP_ROWS;
	
	public WeightAnalysisParams() {}
	
	///////////////////////////////////////
	// Getters 
	///////////////////////////////////////
	
	public double getUnboundedLoopRows() {
		return _unboundedLoopRows;
	}
	
	///////////////////////////////////////
	// Setters 
	///////////////////////////////////////
	
	public void setUnboundedLoopRows(double unboundedLoopRows) {
		_unboundedLoopRows = unboundedLoopRows;
	}
	
	///////////////////////////////////////
	// Convenience Methods
	///////////////////////////////////////
	
	public WeightAnalysisParams getACopy() {
		WeightAnalysisParams copy = new WeightAnalysisParams();
		// The field is written directly, so later setUnboundedLoopRows calls on either object
		// leave the other unchanged.
		copy._unboundedLoopRows = _unboundedLoopRows;
		return copy;
	}
}
