/*
 * Clears the registered output models of a multi-output model and lets undo register them again.
 * The constructor captures the list from getOutputModels before run, so the command has to be
 * created while the outputs it should restore are still registered. redo is inherited from the
 * base class and clears again.
 */
package org.talend.transform.flattener.edit;

import java.util.List;

import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

public class ClearMultiOutputModelCommand extends REMCommand {
  private List<RepeatableElementModel> _outputModels;

  
  protected ClearMultiOutputModelCommand(FlatteningModel model) {
    super(model);
    this._outputModels = getMultiOutputModel().getOutputModels();
  }

  @Override
  public void run() {
    getMultiOutputModel().clearOutputModels();
  }
  
  @Override
  public void undo() {
    registerOutputModels(_outputModels);
  }
  
  @Override
  public String getLabel() {
    return Messages.getMessage("AvroFlattener.edit.clearMultiOutputModelCmd.label");
  }
  
  private void registerOutputModels(List<RepeatableElementModel> outputModels) {
    for (int i = 0; i < outputModels.size(); i++) {
      RepeatableElementModel outputModel = outputModels.get(i);
      REMNode refOutput = outputModel.getReferenceOutput();
      getMultiOutputModel().registerOutputModel(refOutput, outputModel);
    }
  }


  

}
