/*
 * Adds a new record node under a given parent at a given position, and removes it again on undo.
 * The record is built once, in the constructor, by the node factory, so every run or redo links
 * that same instance and getRecord can return it before the command has run.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class CreateRecordNodeCommand extends UnflatCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.createRecord.label");

    private String name;

    private UnflatNodeImpl parentNode;

    private UnflatNodeImpl recordNode;

    private int refIndex;

    public CreateRecordNodeCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String name,
            UnflatNodeImpl parentNode, int refIndexInParent) {
        super(model, nodeFactory);
        this.name = name;
        this.parentNode = parentNode;
        this.refIndex = refIndexInParent;
        // Called last, after name is assigned, because init passes name to the factory.
        init();
    }

    public void init() {
        recordNode = getNodeFactory().createRecord(name);
    }

    @Override
    public void run() {
        linkNodes(parentNode, recordNode, refIndex);
    }

    @Override
    public void undo() {
        unlinkNode(recordNode);
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

    public UnflatNodeImpl getRecord() {
        return recordNode;
    }

}
