/*
 * Creates one array node at construction and links it into a parent at a given index, with undo
 * unlinking it. The same node instance is reused on every run, so getArray is valid before run;
 * AddArrayCommand and ConvertPrimitiveToRecordGroupbyArray read it right after construction. Only
 * once run has linked the node does its path place it in the tree.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class CreateArrayNodeCommand  extends UnflatCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.createArray.label");

    private String name;
    
    private UnflatNodeImpl arrayNode;
    private UnflatNodeImpl parentNode;
    /**
     * An index in the parent's children as captured by the caller, used as the insertion position
     * on each run.
     */
    private int refIndex;

    public CreateArrayNodeCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String name, UnflatNodeImpl parentNode, int refIndexInParent) {
        super(model, nodeFactory);
        this.name = name;
        this.parentNode = parentNode;
        this.refIndex = refIndexInParent;
        init();
    }

    
    public void init() {
    	arrayNode = getNodeFactory().createArray(name);
    }

	@Override
    public void run() {
        linkNodes(parentNode, arrayNode, refIndex);
    }

    @Override
    public void undo() {
        unlinkNode(arrayNode);
    }
    
    protected UnflatNodeImpl getArray() {
		return arrayNode;
	}


	@Override
	public String getLabel() {
		return LABEL;
	}

      
}
