/*
 * Lets PivotSelector choose a pivot for each reference output model of the multi-output model, and
 * remembers the earlier pivots so that undo can put them back. run first records the pivot of
 * every output model in the map, then makes the selection with a NullProgressMonitor. undo replays
 * the map.
 */
package org.talend.transform.flattener.edit;

import java.util.HashMap;
import java.util.Map;

import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.pivot.PivotSelector;

public class SelectDefaultPivotsCommand extends REMCommand {
	
	/**
	 * Holds each output model's pivot from before the last run; a null value means that model had
	 * no pivot.
	 */
	Map<RepeatableElementModel, REMNode> pivots = new HashMap<RepeatableElementModel, REMNode>();

	protected SelectDefaultPivotsCommand(FlatteningModel model) {
		super(model);
	}

	@Override
	public void run() {
		storePivots();
		selectDefaultPivots(new NullProgressMonitor());
	}

	@Override
	public void undo() {
		restorePivots();
	}

	@Override
	public String getLabel() {
		return Messages.getMessage("AvroFlattener.edit.selectDefaultPivotsCmd.label");
	}

	private boolean selectDefaultPivots(ProgressMonitor monitor) {
		PivotSelector pivotSelector = new PivotSelector();
		boolean canceled = false;
		for (Map.Entry<REMNode, RepeatableElementModel> entry : 
			getMultiOutputModel().getReferenceOutputModels().entrySet()) {
			// The monitor is checked before each model, so a cancel stops before the next
			// selection and the method returns true.
			canceled = monitor.isCanceled();
			if (canceled) {
				break;
			}
			RepeatableElementModel outputModel = entry.getValue();		
			pivotSelector.selectPivot(outputModel, monitor);
		}
		return canceled;
	}
	
	private void storePivots() {
		for (Object object : getMultiOutputModel().getOutputModels()) {
			RepeatableElementModel outputModel = (RepeatableElementModel) object;
			pivots.put(outputModel, outputModel.getPivot());
		}
	}
	
	private void restorePivots() {
		for (Map.Entry<RepeatableElementModel, REMNode> entry : pivots.entrySet()) {
			PivotSelector pivotSelector = new PivotSelector();
			RepeatableElementModel outputModel = entry.getKey();
			// With no stored pivot, the in-pivot flag is cleared on every node of the tree,
			// starting at the root, instead of selecting a pivot.
			if (entry.getValue() == null) {
				resetPivot(outputModel.getRoot());
			} else {
				pivotSelector.selectPivot(outputModel, entry.getValue());
			}
		}
	}
	
	private void resetPivot(FlattenNode node) {
		node.setInPivot(false);
		for (int i=0; i<node.getChildrenSize(); i++) {
			resetPivot(node.getChild(i));
		}
	}
	
}
