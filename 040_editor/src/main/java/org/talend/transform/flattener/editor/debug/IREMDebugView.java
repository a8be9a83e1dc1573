/*
 * Contract the debug-view toolbar actions and command handlers call on a view: model loading,
 * output settings, pivot selection, flattening, structure, map and job script building, plus
 * display toggles. The has* queries let callers check whether a step's result exists before acting
 * on it.
 */
package org.talend.transform.flattener.editor.debug;

import org.talend.transform.flattener.schema.FlattenedModel;

public interface IREMDebugView {

	/**
	 * Each constant gives three sash weights; for example LEFT (1, 3, 3) gives the first pane 1/7
	 * of the space and the other two 3/7 each.
	 */
	public enum SashFormLayout {

		LEFT(1, 3, 3), CENTER(3, 1, 3), RIGHT(3, 3, 1);

		private SashFormLayout(int...weights) {
			this.weights = weights;
		}

		private int[] weights;

		public int[] getWeights() {
			return weights;
		}
	}

	public void layoutSashForm(SashFormLayout layout);

	public void initModel();

	public boolean hasModel();

	public void clearAll();

	public void selectOutputSettings();

	public boolean isMultiOutputContext();

	public void computeGeneratedColumns();

	public void selectPivot();

    public void flatten();

	public boolean hasFlattenedModel();

	public FlattenedModel getFlattenedModel();

	public boolean hasOutputSchema();

    public void buildStructure();

    public void buildMap();

    public boolean hasBuiltMap();

    public void refreshToolbars();

    public void testMonitoring();

    public void buildJobScript();

    public void configureJobScript();

    public boolean hasBuiltJobScript();

    public void copyJobScript();

	public boolean isTooltipDebugEnabled();

	public void setTooltipDebugEnabled(boolean enabled);

	public void expandAll();

	public void switchDisplayTypes();

}
