/*
 * Groups child commands under one label so they act as a single step. run executes the children in
 * the order they were added, undo walks them from last to first, and redo goes forward again. The
 * group is runnable when at least one child is, and undoable or redoable only when every child is.
 */
package org.talend.transform.flattener.edit;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.flattener.model.FlatteningModel;

public class REMCompositeCommand extends REMCommand {
	
	private List<REMCommand> commands = new ArrayList<REMCommand>();
	private String label;

	protected REMCompositeCommand(FlatteningModel model, String label) {
		super(model);
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	protected void addCommand(REMCommand cmd) {
		commands.add(cmd);
	}
	
	@Override
	public boolean isRunnable() {
		for (REMCommand cmd : commands) {
			if (cmd.isRunnable()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void run() {
		// Children that are not runnable are skipped here, although undo and redo still call every
		// child.
		for (REMCommand cmd : commands) {
			if (cmd.isRunnable()) {
				cmd.run();
			}
		}
	}

	@Override
	public boolean canUndo() {
		for (REMCommand cmd : commands) {
			if (cmd.canUndo() == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void undo() {
		// Undo mode is inverted (last command is first undone)
		for (int i=commands.size()-1; i>=0; i--) {
			commands.get(i).undo();			
		}
	}

	@Override
	public boolean canRedo() {
		for (REMCommand cmd : commands) {
			if (cmd.canRedo() == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void redo() {
		for (REMCommand cmd : commands) {
			cmd.redo();			
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("CompoCmd(");
		int size = commands.size();
		for (int i=0; i<size; i++) {
			buf.append(commands.get(i));
			if (i < size-1) {
				buf.append(",");
			}
		}
		buf.append(")");
		return buf.toString();
	}

}
