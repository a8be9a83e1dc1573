/*
 * Keeps undo and redo stacks of commands and notifies registered listeners after each model
 * change. execute runs a command, pushes it on the undo stack and empties the redo stack, so a
 * fresh edit discards any redo history. undo and redo move a command between the two stacks and
 * return its model. A command that reports it cannot be undone empties the undo stack at that
 * point.
 */
package org.talend.transform.flattener.edit;

import java.util.ArrayList;
import java.util.Stack;

import org.talend.transform.flattener.model.FlatteningModel;

/**
 * Executes REMCommand, provide infrastructure to undo/redo commands
 */
public class REMCommandExecutor {
  private Stack<REMCommand> undoableCommandStack;
  private Stack<REMCommand> redoableCommandStack;
  private ArrayList<REMListener> listeners = new ArrayList<>();

  public REMCommandExecutor() {
    undoableCommandStack = new Stack<>();
    redoableCommandStack = new Stack<>();
  }
  
  protected void register(REMCommand command) {
    // Any new command invalidates pending redos, because they were recorded against the state
    // before it ran.
    if (!redoableCommandStack.empty()) {
      redoableCommandStack.clear();
    }
    
    if (command.canUndo()) {
      undoableCommandStack.push(command);
    } else {
      // cannot undo beyond that
      undoableCommandStack.clear();
    }
  }
  
  public void execute(REMCommand command) {
    // register and notify only happen after run returns, so a command whose run throws leaves both
    // stacks and the listeners untouched.
    command.run();
    register(command);
    notifyListeners(command.getModel());
  }

  public boolean canUndo() {
    if (!undoableCommandStack.empty()) {
      // Stack.lastElement is the top of the stack, the command pushed most recently.
      REMCommand lastElement = undoableCommandStack.lastElement();
      if (lastElement!=null) {
        return lastElement.canUndo();
      }
    }
    return false;
  }
  
  public String getUndoLabel() {
    if (!undoableCommandStack.empty()) {
      REMCommand lastElement = undoableCommandStack.lastElement();
      if (lastElement!=null) {
        return lastElement.getLabel();
      }
    }
    return null;
  }
    

  /**
   * Returns the model of the undone command, or null when the stack is empty or the top command
   * cannot be undone; in that second case the whole undo stack is dropped.
   */
  public FlatteningModel undo() {
    if (!undoableCommandStack.empty()) {
      REMCommand command = undoableCommandStack.pop();
      if (command.canUndo()) {
        command.undo();
        redoableCommandStack.push(command);
        notifyListeners(command.getModel());
        return command.getModel();
      } else {
        // cannot undo beyond that
        undoableCommandStack.clear();
      }
    }
    return null;
  }

  public boolean canRedo() {
    if (!redoableCommandStack.empty()) {
      REMCommand lastElement = redoableCommandStack.lastElement();
      if (lastElement!=null) {
        return lastElement.canRedo();
      }
    }
    return false;
  }
  
  public String getRedoLabel() {
    if (!redoableCommandStack.empty()) {
      REMCommand lastElement = redoableCommandStack.lastElement();
      if (lastElement!=null) {
        return lastElement.getLabel();
      }
    }
    return null;
  }


  /**
   * Mirrors undo: on success the command goes back on the undo stack, so undo and redo can
   * alternate on it; a command that cannot redo empties the redo stack and null is returned.
   */
  public FlatteningModel redo() {
    if (!redoableCommandStack.empty()) {
      REMCommand command = redoableCommandStack.pop();
      if (command.canRedo()) {
        command.redo();
        undoableCommandStack.push(command);
        notifyListeners(command.getModel());
        return command.getModel();
      } else {
        // cannot redo beyond that
        redoableCommandStack.clear();
      }
    }
    return null;
  }

  public boolean isUndoableCommandStackEmpty() {
    return undoableCommandStack.isEmpty();
  }

  public boolean isRedoableCommandStackEmpty() {
    return redoableCommandStack.isEmpty();
  }

  /**
   * Drops both histories without notifying listeners.
   */
  public void clear() {
    redoableCommandStack.clear();
    undoableCommandStack.clear();
  }
  
  @Override
  public String toString() {
    // Produces an UNDO[...] line and a REDO[...] line, each listing commands from bottom to top,
    // separated by commas, using each command's toString.
    StringBuilder buf = new StringBuilder();
    buf.append("UNDO[");
    populateBuffer(undoableCommandStack,buf);
    buf.append("]\n");
    buf.append("REDO[");
    populateBuffer(redoableCommandStack,buf);
    buf.append("]");
    return buf.toString();
  }
  
  private void populateBuffer(Stack<REMCommand> cmds, StringBuilder buf) {
    int size = cmds.size();
    for (int i = 0; i < size; i++) {
      buf.append(cmds.get(i));
      if (i<size-1) {
        buf.append(",");
      }
    }
  }
  
  public void addREMListener(REMListener listener) {
    listeners.add(listener);
  }
  

  public void removeREMListener(REMListener listener) {
    listeners.remove(listener);
  }

  /**
   * Listeners are called in the order they were added, each with the model of the command just
   * executed, undone or redone.
   */
  protected void notifyListeners(FlatteningModel model) {
    for (REMListener listener : listeners) {
      listener.onModelChanged(model);
    }
  }


}
