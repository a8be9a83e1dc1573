/*
 * Base type for edits on a flattening model, run through REMCommandExecutor. Subclasses supply
 * run, undo and getLabel. By default every command reports itself runnable, undoable and redoable,
 * and redo simply calls run again.
 */
package org.talend.transform.flattener.edit;

import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;

public abstract class REMCommand {
  
  private FlatteningModel model;
  
  protected REMCommand(FlatteningModel model) {
    this.model = model;
  }

  public FlatteningModel getModel() {
    return model;
  }
  
  /**
   * Casts the wrapped model and throws IllegalStateException when it is not a MultiOutputModel, so
   * a command built on the wrong model fails at its first access.
   */
  public MultiOutputModel getMultiOutputModel() {
    if (model instanceof MultiOutputModel) {
      return (MultiOutputModel) model;
    } else {
      throw new IllegalStateException(Messages.getMessage("AvroFlattener.edit.cmdFactory.incompatibleModel"));
    }
  }

  /**
   * Same check for commands that need a RepeatableElementModel.
   */
  public RepeatableElementModel getREM() {
    if (model instanceof RepeatableElementModel) {
      return (RepeatableElementModel) model;
    } else {
      throw new IllegalStateException(Messages.getMessage("AvroFlattener.edit.cmdFactory.incompatibleModel"));
    }
  }
  
  public boolean isRunnable() {
    return true;
  }
  
  public abstract void run();

  public boolean canUndo() {
    return true;
  }
  
  public abstract void undo();

  public boolean canRedo() {
    return true;
  }
  
  public void redo() {
    run();
  }
  
  public abstract String getLabel();
}
