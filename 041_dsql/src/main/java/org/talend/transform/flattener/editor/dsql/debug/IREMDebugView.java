/*
 * Contract between the flattening debug view and its toolbar actions and command handlers. Actions
 * query state methods such as hasModel to decide whether they apply, then call the matching
 * operation.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.talend.transform.flattener.schema.FlattenedModel;

public interface IREMDebugView {
	
	/**
	 * Weights for the three sash panes; the pane given 1 is the one made small.
	 */
	enum SashFormLayout {
		LEFT(1, 3, 3),
		CENTER(3, 1, 3),
		RIGHT(3, 3, 1),;
		
		private int[] weights;
		SashFormLayout(int... weights) {
			this.weights = weights;
		}
		public int[] getWeights() { return weights; }
	}	
	
	void layoutSashForm(SashFormLayout layout);
	
	void initModel();
	boolean hasModel();
	void clearAll();
	
	void selectOutputSettings();
	
	boolean isMultiOutputContext();
	void computeGeneratedColumns();
	void selectPivot();
	void flatten();
	boolean hasFlattenedModel();
	
	FlattenedModel getFlattenedModel();
	boolean hasOutputSchema();
	void buildStructure();
	void buildMap();
	boolean hasBuiltMap();
	
	void refreshToolbars();
	
	void testMonitoring();
	
	void buildJobScript();
	void configureJobScript();
	boolean hasBuiltJobScript();
	void copyJobScript();
	
	boolean isTooltipDebugEnabled();
	void setTooltipDebugEnabled(boolean enabled);
	
	void expandAll();
	void switchDisplayTypes();
}
