/*
 * Rebuilds the per-output models of a multi-output model from its main model and registers each
 * one under its reference output. run builds the list once and keeps it, so redo re-registers that
 * same list instead of building again, and undo only clears the registered outputs. The wrapped
 * model must be a MultiOutputModel, otherwise every step throws IllegalStateException from the
 * base class.
 */
package org.talend.transform.flattener.edit;

import java.util.List;

import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;
import org.talend.transform.flattener.model.multi.MultiREMBuilder;

public class BuildMultiOutputModelCommand extends REMCommand {
  private List<RepeatableElementModel> _outputModels;

  protected BuildMultiOutputModelCommand(FlatteningModel model) {
    super(model);
  }

  @Override
  public void run() {
    
    MultiREMBuilder builder = new MultiREMBuilder(getMultiOutputModel().getMainModel());
    // The built list is kept in a field so redo can replay it without running the builder again.
    _outputModels = builder.build(new NullProgressMonitor());
    
    // First, clear
    clearRegisteredOutputModels();
    
    // Second, register all output models
    registerOutputModels(_outputModels);

    

  }
  
  @Override
  public void redo() {
    // First, clear
    clearRegisteredOutputModels();
    
    // Second, register all output models
    registerOutputModels(_outputModels);
  }
  
  @Override
  public void undo() {
    // First, clear
    clearRegisteredOutputModels();
  }
  
  @Override
  public String getLabel() {
    return Messages.getMessage("AvroFlattener.edit.buildMultiOutputModelCmd.label");
  }
  
  private void clearRegisteredOutputModels() {
    getMultiOutputModel().clearOutputModels();
  }

  private void registerOutputModels(List<RepeatableElementModel> outputModels) {
    MultiOutputModel mom = getMultiOutputModel();
    for (int i = 0; i < outputModels.size(); i++) {
      RepeatableElementModel outputModel = outputModels.get(i);
      // Each output model is keyed by its own reference output node.
      REMNode refOutput = outputModel.getReferenceOutput();
      mom.registerOutputModel(refOutput, outputModel);
    }
  }


  

}
