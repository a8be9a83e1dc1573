package org.talend.transform.flattener.edit;

import java.util.List;

import org.talend.transform.flattener.FlattenerConstants;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.REMNodeTypeCollector;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;

/**
 * Creation of REM Commands.
 * @see REMCommand
 */
public class REMCommandFactory {
	
	/**
	 * Null until setModel is called; the check methods throw IllegalStateException when a command
	 * needs the model.
	 */
	private FlatteningModel model;

	/**
	 * The internal model instance must be set later
	 * with {@link #setModel(FlatteningModel)}.
	 * @see #setModel(FlatteningModel)
	 */
	public REMCommandFactory() {
		this(null);
	}
	
	public REMCommandFactory(FlatteningModel model) {
		this.model = model;
	}
	
	/**
	 * @see #REMCommandFactory()
	 */
	public void setModel(FlatteningModel model) {
		this.model = model;
	}
	
	private void checkModel() {
		if (model == null) {
    		throw new IllegalStateException(Messages.getMessage(
    				"AvroFlattener.edit.cmdFactory.missingModel"));
		}		
	}
	
	/**
	 * For a multi-output model, commands act on its main REM. Any other model, including null
	 * (instanceof is false), goes through checkREM.
	 */
	private RepeatableElementModel checkMainModel() {
		if (model instanceof MultiOutputModel) {
			RepeatableElementModel rem = ((MultiOutputModel) model).getMainModel();
			if (rem == null) {
	    		throw new IllegalStateException(Messages.getMessage(
	    				"AvroFlattener.edit.cmdFactory.missingModel"));				
			}
			return rem;
		}
		return checkREM();
	}
	
	private RepeatableElementModel checkREM() {
		checkModel();
		// checkModel runs first so a null model gets the missing-model message, not the
		// incompatible one.
		if (model instanceof RepeatableElementModel == false) {
    		throw new IllegalStateException(Messages.getMessage(
    				"AvroFlattener.edit.cmdFactory.incompatibleModel"));
		}
		return (RepeatableElementModel) model;
	}
	
	private MultiOutputModel checkMultiOutputModel() {
		checkModel();
		if (model instanceof MultiOutputModel == false) {
    		throw new IllegalStateException(Messages.getMessage(
    				"AvroFlattener.edit.cmdFactory.incompatibleModel"));
		}
		return (MultiOutputModel) model;
	}
	
	/**
	 * Sets the <code>maxOccurs</code> attribute for the given node.
	 * @param node - the node for which the max-occurs attribute is changed
	 * @param maxOccurs - new max-occurs value. 
	 * @param descendants - when <code>true</code> then the command applies to the node and its descendants.
	 * @exception IllegalStateException when the current model is not defined
	 * 	or when the model is not a repeatable element model
	 */
	public REMCommand createSetMaxOccursCommand(FlattenNode node, int maxOccurs, boolean descendants) {
		RepeatableElementModel rem = checkREM();
		// With descendants the composite only covers nodes that need a change; without, the single
		// command is built even if the node already has this limit.
		if (descendants) {
			REMCompositeCommand command = new REMCompositeCommand(rem,
					Messages.getMessage("AvroFlattener.edit.cmdFactory.SetRepeatableLimitCmdLabel",
							maxOccurs, node.getAvroLoc()));
			populateSetMaxOccursCommand(command, node, maxOccurs);
			return command;
		}
		return new SetRepeatableLimitCommand(rem, node, maxOccurs);
	}
	
	/**
	 * Depth-first walk. The casts assume the caller already passed checkREM; pivot nodes and nodes
	 * already at maxOccurs are skipped.
	 */
	private void populateSetMaxOccursCommand(REMCompositeCommand command,
			FlattenNode node, int maxOccurs) {		
		if (node.isRepeatableElement() && node.isInPivot() == false &&
				node.getMaxOccurs() != maxOccurs) {
			SetRepeatableLimitCommand cmd = new SetRepeatableLimitCommand(
					(RepeatableElementModel) model, (REMNode) node, maxOccurs);
			command.addCommand(cmd);				
		}
		for (int i=0; i<node.getChildrenSize(); i++) {
			populateSetMaxOccursCommand(command, node.getChild(i), maxOccurs);
		}
	}
	
	/**
	 * Creates a composite command to apply <code>maxOccurs</code> value to many nodes.
	 * @param nodes - list of nodes to assign <code>maxOccurs</code> to
	 * @param limit - maximum number of occurrences for the given nodes
	 * @param descendants - when <code>true</code> then the command also applies to the descendants of each node
	 * @return a composite command
	 */
	public REMCommand createSetMaxOccursCommand(List<REMNode> nodes, int limit, boolean descendants) {
		RepeatableElementModel rem = checkREM();
		REMCompositeCommand command = new REMCompositeCommand(rem, 
    		Messages.getMessage("AvroFlattener.edit.cmdFactory.SetMultiRepeatableLimitCmdLabel", 
    				limit));
		// Each node gets its own nested command, so one undo of this composite reverts every node.
		for (REMNode node : nodes) {
			REMCommand cmd = createSetMaxOccursCommand(node, limit, descendants);
			command.addCommand(cmd);
		}
		return command;
	}
	
	/**
	 * Apply <code>maxOccurs</code> to all repeatable element of the set output model.
	 */
	public REMCommand createSetMaxOccursCommand(int limit) {
		RepeatableElementModel rem = checkREM();
		// Only ARRAY and MAP nodes are collected.
		REMNodeTypeCollector collector = new REMNodeTypeCollector(REMNode.AvroType.ARRAY, REMNode.AvroType.MAP);
		rem.accept(collector);
		List<REMNode> nodes = collector.getCollectedNodes();
		REMCompositeCommand command = new REMCompositeCommand(rem, 
        		Messages.getMessage("AvroFlattener.edit.cmdFactory.SetRepeatableLimitAllCmdLabel", 
        				limit));
		for (FlattenNode node : nodes) {
			// Nodes already at the limit are skipped, so the composite may be empty and then
			// isRunnable returns false.
			if (node.isRepeatableElement() && node.getMaxOccurs() != limit) {
				command.addCommand(createSetMaxOccursCommand(node, limit, false));
			}
		}
		return command;
	}

	/**
	 * Clears from the pivot up to the root. With no pivot the composite is empty and not runnable.
	 */
	public REMCommand createClearFullPivotCommand() {
		RepeatableElementModel rem = checkMainModel();
		FlattenNode pivot = rem.getPivot();
		REMCompositeCommand command = new REMCompositeCommand(rem,
				Messages.getMessage("AvroFlattener.edit.cmdFactory.clearFullPivotCmdLabel"));
		while (pivot != null) {
			command.addCommand(new SetInPivotCommand(rem, pivot, false));
			pivot = pivot.getParent();
		}
		return command;
	}

	/**
	 * Sets the given node as pivot; the node and its parents are added to
	 * the pivot.
	 * @param node - node to set as pivot
	 */
	public REMCommand createSetPivotCommand(REMNode node) {
		// The old pivot chain is cleared before the new one is set, so clearing can't undo the new
		// flags. It is left out when there is no pivot.
		REMCompositeCommand command = new REMCompositeCommand(model, 
				Messages.getMessage("AvroFlattener.edit.cmdFactory.setPivotCmdLabel", node.getAvroLoc()));
		// Removes prev. pivot if any
		REMCommand clearFullPivotCmd = createClearFullPivotCommand();
		if (clearFullPivotCmd.isRunnable()) {
			command.addCommand(clearFullPivotCmd);
		}
		command.addCommand(createSetPivotCommandRecursively(node));
		return command;
	}

	/**
	 * Marks the node and every ancestor up to the root as in pivot. The empty label is fine
	 * because this is only nested.
	 */
	protected REMCommand createSetPivotCommandRecursively(REMNode node) {
		RepeatableElementModel rem = checkMainModel();
		REMCompositeCommand command = new REMCompositeCommand(rem, "");
		FlattenNode pivot = node;
		while (pivot != null) {
			command.addCommand(new SetInPivotCommand(rem, pivot, true));
			pivot = pivot.getParent();
		}
		return command;
	}

	/**
	 * Clears the pivot state of the given node in the underlying REM model.
	 * @param node - node from which to remove the pivot state
	 */
	public REMCommand createClearPivotCommand(REMNode node) {
		RepeatableElementModel rem = checkREM();
		// Only a node already in the pivot is accepted.
		if (node.isInPivot() == false) {
			throw new IllegalArgumentException(Messages.getMessage(
					"AvroFlattener.edit.cmdFactory.cannotCreateClearPivotCmd",
					node.getAvroLoc()));
		}
		REMCompositeCommand command = new REMCompositeCommand(rem,
				Messages.getMessage("AvroFlattener.edit.cmdFactory.clearPivotCmdLabel", 
						node.getAvroLoc()));
		FlattenNode pivot = node;
		// Clears the node and its pivot children below, then its non-repeatable ancestors.
		command = createClearChildrenInPivot(command, pivot);
		command = createClearNotREMParentsInPivot(command, pivot);
		return command;
	}

	private REMCompositeCommand createClearNotREMParentsInPivot(
			REMCompositeCommand command, FlattenNode node) {
		RepeatableElementModel rem = checkREM();
		FlattenNode pivot = node.getParent();
		// Stops at the first repeatable ancestor or the root, so those keep their pivot state.
		while (pivot != null && pivot.isRepeatableElement() == false &&
				pivot.isRoot() == false) {
			if (pivot.isInPivot() && pivot.isRepeatableElement() == false) {
				command.addCommand(new SetInPivotCommand(rem, pivot, false));
			}
			pivot = pivot.getParent();
		}
		return command;
	}

	private REMCompositeCommand createClearChildrenInPivot(
			REMCompositeCommand command, FlattenNode node) {
		RepeatableElementModel rem = checkREM();
		FlattenNode pivot = node;
		while (pivot != null) {
			command.addCommand(new SetInPivotCommand(rem, pivot, false));
			// Follows the single chain of pivot children downward until none is left.
			pivot = pivot.getChildInPivot();
		}
		return command;
	}
	
	public REMCommand createSwitchSelectionStateCommand(List<FlattenNode> nodes) {
		RepeatableElementModel rem = checkREM();
		String msg = Messages.getMessage("AvroFlattener.edit.cmdFactory.SwitchSelectionStatesCmdLabel");
    	// Outputs are revalidated after run, undo and redo, so they match the selection in both
    	// directions.
    	REMCompositeCommand command = new REMCompositeCommand(rem, msg) {
    		@Override
    		public void run() {
				super.run();
				rem.validateOutputs();
    		}
    		
    		@Override
    		public void undo() {
    			super.undo();
    			rem.validateOutputs();
    		}

    		@Override
    		public void redo() {
				super.redo();
				rem.validateOutputs();
    		}
		};
		for (FlattenNode node : nodes) {
			// The new state is fixed now from each node's current selection, not read again at run
			// time.
			command.addCommand(new SetSelectedCommand(rem, node, !node.isSelected(), false));
		}
		return command;
	}
	
	public REMCommand createSetSelectedCommand(List<FlattenNode> nodes, boolean selected) {
		RepeatableElementModel rem = checkREM();
		String msg = Messages.getMessage("AvroFlattener.edit.cmdFactory.SetUnselectedCmdLabel");
		if (selected) {
			msg = Messages.getMessage("AvroFlattener.edit.cmdFactory.SetSelectedCmdLabel");
		}
		REMCompositeCommand command = new REMCompositeCommand(rem, msg) {
    		@Override
    		public void run() {
				super.run();
				rem.validateOutputs();
    		}
    		
    		@Override
    		public void undo() {
    			super.undo();
    			rem.validateOutputs();
    		}

    		@Override
    		public void redo() {
				super.redo();
				rem.validateOutputs();
    		}
		};
		for (FlattenNode node : nodes) {
			command.addCommand(new SetSelectedCommand(rem, node, selected, false));
		}
		return command;
	}
	
	public REMCommand createSetSelectedCommand(FlattenNode node, boolean selected) {
		RepeatableElementModel rem = checkREM();
		return new SetSelectedCommand(rem, node, selected);
	}

	/**
	 * Applies the given selection state to the current model.
	 */
	public REMCommand createApplySelectionCommand(SelectionState selectionState) {
		RepeatableElementModel rem = checkREM();
		return new ApplySelectionCommand(rem, selectionState);
	}

	/**
	 * Propagates the given selection state to the given list
	 * of <em>output</em> REM.
	 * The resulting command will apply the selection state to each of the output models.
	 */
	public REMCommand createPropagateSelectionCommand(SelectionState selectionState,
			RepeatableElementModel... outputModels) {
		checkModel();
		REMCompositeCommand command = new REMCompositeCommand(model, 
				Messages.getMessage("AvroFlattener.edit.propagateSelectionCmd.label"));
		for (RepeatableElementModel outputModel : outputModels) {
			command.addCommand(new ApplySelectionCommand(outputModel, selectionState));
		}
		return command;
	}

	public REMCommand createSetOutputCommand(REMNode node, boolean output) {
		return createSetOutputCommand(node, output, false);
	}

	private REMCommand createSetOutputCommand(REMNode node, boolean output, boolean descendants) {
		RepeatableElementModel rem = checkREM();
		if (descendants) {
			REMCompositeCommand cmd = new REMCompositeCommand(rem, 
					Messages.getMessage("AvroFlattener.edit.cmdFactory.setOutputOnMultiNodes")) {
	    		@Override
	    		public void run() {
					super.run();
					getREM().validateOutputs();
	    		}
	    		
	    		@Override
	    		public void undo() {
	    			super.undo();
	    			getREM().validateOutputs();
	    		}

	    		@Override
	    		public void redo() {
					super.redo();
					getREM().validateOutputs();
	    		}				
			};
			populateSetOutputsCommand(rem, cmd, node, output);
			return cmd;
		}
		return new SetOutputCommand(rem, node, output);
	}

	private void populateSetOutputsCommand(RepeatableElementModel rem,
			REMCompositeCommand cmd, FlattenNode node, boolean output) {
		// The root counts here as well as repeatable elements. Nodes already at the wanted value
		// are skipped.
		if ((node.isRepeatableElement() || node.isRoot()) && 
				node.isOutput() != output) {
			cmd.addCommand(new SetOutputCommand(rem, (REMNode) node, output));
		}
		for (int i=0; i<node.getChildrenSize(); i++) {
			populateSetOutputsCommand(rem, cmd, node.getChild(i), output);
		}
	}

	/**
	 * Creates a command to set output on the <em>output model</em>.
	 * @param output - output setting on / off
	 * @param descendants - should output be applied on descendants of <em>nodes</em>
	 * @param nodes - nodes on which to apply output
	 * @return a composite command
	 */
	public REMCommand createSetOutputCommand(boolean output, boolean descendants, REMNode... nodes) {
		RepeatableElementModel rem = checkREM();
		// One node gives a direct command, several give a validating composite, and an empty array
		// throws IllegalArgumentException.
		if (nodes.length == 1) {
			return createSetOutputCommand(nodes[0], output, descendants);
		} else if (nodes.length > 1) {
			REMCompositeCommand cmd = new REMCompositeCommand(rem,
					Messages.getMessage("AvroFlattener.edit.cmdFactory.setOutputOnMultiNodes")) {
	    		@Override
	    		public void run() {
					super.run();
					getREM().validateOutputs();
	    		}
	    		
	    		@Override
	    		public void undo() {
	    			super.undo();
	    			getREM().validateOutputs();
	    		}

	    		@Override
	    		public void redo() {
					super.redo();
					getREM().validateOutputs();
	    		}				
			};
			for (REMNode node : nodes) {
				// A node already at the value is skipped even with descendants, so its subtree is
				// left unchanged.
				if (node.isOutput() != output) {
					cmd.addCommand(createSetOutputCommand(output, descendants, node));					
				}
			}
			return cmd;
		}
		throw new IllegalArgumentException(Messages.getMessage(
				"AvroFlattener.edit.cmdFactory.cannotCreateSetMultiOutputCmd"));
	}

	/**
	 * Creates a command that will clear pivots, max-occurs limits, output settings
	 * and selection state.
	 */
	public REMCommand createClearAllCommand() {
		return createClearCommand(true, true, true, true);
	}

	/**
	 * Creates a command that will clear settings.
	 * @param clearPivot - clear pivot status
	 * @param clearMaxOccurs - reset max-occurs to default value (5)
	 * @param clearOutputSettings - clear output settings of non-root repeatable elements (set to false)
	 * @param clearSelectedState - reset selection state (root set as selected)
	 */
	public REMCommand createClearCommand(boolean clearPivot, boolean clearMaxOccurs,
			boolean clearOutputSettings, boolean clearSelectedState) {
		RepeatableElementModel rem = checkREM();
		REMCompositeCommand command = new REMCompositeCommand(rem,
				Messages.getMessage("AvroFlattener.edit.cmdFactory.clearAll"));
		// Each part is added only when runnable, so nodes with nothing to clear add no empty
		// steps.
		if (clearPivot) {
			REMCommand clearFullPivotCmd = createClearFullPivotCommand();
			if (clearFullPivotCmd.isRunnable()) {
				command.addCommand(clearFullPivotCmd);
			}
		}
		if (clearMaxOccurs) {
			// 5 is the default max-occurs that clearing restores.
			REMCommand setAllLimitCmd = createSetMaxOccursCommand(FlattenerConstants.DEFAULT_MAX_OCCURS_VALUE);
			if (setAllLimitCmd.isRunnable()) {
				command.addCommand(setAllLimitCmd);
			}
		}
		if (clearOutputSettings) {
			createResetSettingsCommands(command);
		}
		if (clearSelectedState) {
			REMCommand clearSelectedStateCmd = createResetSelectedStateCommand();
			if (clearSelectedStateCmd.isRunnable()) {
				command.addCommand(clearSelectedStateCmd);
			}
		}
		return command;
	}

	public REMCommand createResetSelectedStateCommand() {
		RepeatableElementModel rem = checkREM();
		// Selecting the root is the reset selection state.
		REMNode root = rem.getRoot();
		return createSetSelectedCommand(root, true);
	}
	
	/**
	 * Resets output settings to their default value (i.e. false).
	 * This applies to all non-root repeatable elements of the REM model.
	 */
	public REMCommand createResetOutputSettingsCommand() {
		checkModel();
		REMCompositeCommand command = new REMCompositeCommand(model,
				Messages.getMessage("AvroFlattener.edit.cmdFactory.resetOutputSettings"));
		createResetSettingsCommands(command);
		return command;
	}

	private void createResetSettingsCommands(REMCompositeCommand command) {
		RepeatableElementModel rem = checkREM();
		REMNode root = rem.getRoot();
		populateResetOutputSettingsCommand(command, root);
	}

	private void populateResetOutputSettingsCommand(
			REMCompositeCommand command, FlattenNode node) {
		// The root keeps its output setting. The cast relies on the checkREM in
		// createResetSettingsCommands.
		if (node.isRoot() == false && node.isOutput() && node.isRepeatableElement()) {
			REMCommand cmd = new SetOutputCommand((RepeatableElementModel) model, (REMNode)node, false);
			command.addCommand(cmd);
		}
		for (int i=0; i<node.getChildrenSize(); i++) {
			populateResetOutputSettingsCommand(command, node.getChild(i));
		}
	}
	
	public REMCommand createBuildMultiOutputModelCommand() {
		MultiOutputModel mom = checkMultiOutputModel();
		REMCompositeCommand command = new REMCompositeCommand(mom,
				Messages.getMessage("AvroFlattener.edit.cmdFactory.buildMultiOutputModel"));
		// The order matters: old outputs are cleared, new ones built, then default pivots are
		// chosen on the freshly built models.
		REMCommand clearOutputModelsCmd = new ClearMultiOutputModelCommand(mom);
		command.addCommand(clearOutputModelsCmd);
		REMCommand buildOutputModelCmd = new BuildMultiOutputModelCommand(mom);
		command.addCommand(buildOutputModelCmd);
		REMCommand selectDefaultPivotsCmd = new SelectDefaultPivotsCommand(mom);
		command.addCommand(selectDefaultPivotsCmd);		
		return command;
	}
	
	public REMCommand createSelectDefaultPivotsCommand() {
		MultiOutputModel mom = checkMultiOutputModel();
		return new SelectDefaultPivotsCommand(mom);		
	}
	
	public REMCommand createClearMultiOutputModelCommand() {
		MultiOutputModel mom = checkMultiOutputModel();		
		return new ClearMultiOutputModelCommand(mom);
	}
	
	public REMCommand createSetMultiOutputEnableCommand(boolean enable) {
		// The model is passed as is, without any check.
		return new SetMultiOutputEnableCommand(model, enable);
	}

}
