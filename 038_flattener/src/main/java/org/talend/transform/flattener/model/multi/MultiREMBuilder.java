package org.talend.transform.flattener.model.multi;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.TotalPrimitiveCounter;

/**
 * Builds one standalone model per valid output node of a main model. For each output it copies the
 * chain of ancestors from the root down and keeps their non-repeatable subtrees. It then copies
 * the output's own subtree, leaving out nested outputs. The primitive count comes from
 * TotalPrimitiveCounter, and the new tree is wrapped in a RepeatableElementModel that records the
 * source output and its copy. A progress monitor gets one unit per output and can end the loop
 * early.
 */
public class MultiREMBuilder {

	private RepeatableElementModel _mainModel;
	
	public MultiREMBuilder(RepeatableElementModel mainModel) {
		_mainModel = mainModel;	
	}

	public List<RepeatableElementModel> build(ProgressMonitor monitor) {
		
		List<RepeatableElementModel> _outputModels = new ArrayList<RepeatableElementModel>();
		// Validation runs first; collectOutputs(true) then keeps only outputs whose isValidOutput
		// is true.
		_mainModel.validateOutputs();
		
		List<REMNode> outputs = _mainModel.collectOutputs(true);
		monitor.beginTask(Messages
				.getMessage("AvroFlattener.model.MultiREMBuilder.build"), // Creating multiple models //$NON-NLS-1$
				outputs.size());
		for (REMNode output : outputs) {
			// On cancel, the models built so far are returned, which can be fewer than the
			// outputs.
			if (monitor.isCanceled()) {
				break;
			}			
			RepeatableElementModel outputModel = buildOutputModel(output);
			_outputModels.add(outputModel);
			monitor.worked(1);
		}
		monitor.done();
		return _outputModels;
	}

	private RepeatableElementModel buildOutputModel(REMNode outputNode) {
		
		List<FlattenNode> parents = new ArrayList<FlattenNode>();
		FlattenNode parent;
		// Inserting at the front orders ancestors root first. Example: an output under root and
		// then rec gives [root, rec]. The loop exits with parent null.
		for (parent = outputNode.getParent(); parent != null; parent = parent.getParent()) {
			parents.add(0, parent);
		}

		REMNode root = null;
		FlattenNode child = null;
		
		for (int i = 0; i < parents.size(); i++) {
			child = parents.get(i).copy();
			// parent is still null on the first pass, so the top ancestor's copy becomes the root
			// and is cast to REMNode.
			if (parent == null) {
				root = (REMNode)child;
			}
			else {
				linkNodes(parent, child);				
			}
			// Each ancestor keeps its non-repeatable children except the one leading down the
			// chain, which the next pass copies.
			if (i < parents.size() - 1) {
				copyPrimitiveChildren(parents.get(i), child, parents.get(i+1));
			}
			else {
				copyPrimitiveChildren(parents.get(i), child, outputNode);				
			}
			parent = child;
		}
		
		REMNode outputNodeCopy= outputNode.copy();
		child = outputNodeCopy;
		// An output with no ancestors becomes the root of its own model.
		if (root == null) {
			root = (REMNode)child;
		}
		if (parent != null) {
			linkNodes(parent, child);
		}		
        copyChildren(outputNode, child);
		TotalPrimitiveCounter counter = new TotalPrimitiveCounter();
		// This count must exist before the model is built, because the constructor takes it as a
		// parameter.
		int totalNbrOfPrim = root.accept(counter);

		// The main model's capacity is reused, since copies keep their original uids.
		RepeatableElementModel rem = new RepeatableElementModel(root, _mainModel.getMaxSize(), totalNbrOfPrim);
		rem.setReferenceOutput(outputNode, outputNodeCopy);
		return rem;
	}
	
    private FlattenNode copy(FlattenNode node) {
		FlattenNode copy = node.copy();
		// Copies the subtree; a node whose children all failed to copy and whose primitive number
		// is zero is dropped.
		if (!copyChildren(node, copy)) {
			if (node.getPrimitiveNumber() == 0) {			// no child (copied),
				copy = null;								// means we delete the node as 
			}												// it is a switch pivot field
		}
		return copy;
	}
    
	private boolean copyChildren(FlattenNode originalParent, FlattenNode copiedParent) {
		boolean copied = false;
		for (int i = 0; i < originalParent.getChildrenSize(); i++) {
			FlattenNode child = originalParent.getChild(i);
			// Nested outputs and their subtrees are skipped; each gets its own model from build.
			if (child.isOutput()) {
				continue;
			}
			FlattenNode childCopy = copy(child);
			if (childCopy != null) {
				linkNodes(copiedParent, childCopy);
				copied = true;
			}
		}
		return copied;
	}

	
	private boolean copyPrimitiveChildren(FlattenNode originalParent, FlattenNode copiedParent, FlattenNode nextParent) {
		boolean copied = false;
		for (int i = 0; i < originalParent.getChildrenSize(); i++) {
			FlattenNode child = originalParent.getChild(i);
			// Repeatable children are never copied here; a null nextParent copies nothing at all.
			if (child.isRepeatableElement() || nextParent == null) {
				continue;
			}
			// The child on the chain shares nextParent's original path and is left to
			// buildOutputModel.
			if (!nextParent.getOriginalPath().equals(child.getOriginalPath())) {
				FlattenNode childCopy;
				childCopy = copyPrimitiveNode(child, nextParent);
				if (childCopy != null) {
					linkNodes(copiedParent, childCopy);
					copied = true;
				}
			}
		}
		return copied;
	}

	private FlattenNode copyPrimitiveNode(FlattenNode node, FlattenNode nextParent) {
		FlattenNode copy = node.copy();
		// The same nextParent is passed down, so deeper levels also skip repeatable elements.
		if (!copyPrimitiveChildren(node, copy, nextParent)) {
			if (node.getPrimitiveNumber() == 0) {			// no child (copied),
				copy = null;								// means we delete the node as 
			}												// it is a switch pivot field
		}
		return copy;
	}
	
    private void linkNodes(FlattenNode parent, FlattenNode child) {
        // Links in both directions so copies can walk up through getParent as well as down.
        parent.addChild(child);
        child.setParent(parent);
    }
}
