// Stand-in for GEF's CommandStackEvent (org.eclipse.gef.commands), which no registry serves: a change of a command
// stack, with the command and the kind of change (CommandStack.PRE_* and POST_*).
package org.eclipse.gef.commands;

import java.util.EventObject;

public class CommandStackEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Command command;

    private final int detail;

    public CommandStackEvent(CommandStack stack, Command command, int detail) {
        super(stack);
        this.command = command;
        this.detail = detail;
    }

    public Command getCommand() {
        return command;
    }

    public int getDetail() {
        return detail;
    }

    public boolean isPreChangeEvent() {
        return (detail & CommandStack.PRE_MASK) != 0;
    }

    public boolean isPostChangeEvent() {
        return (detail & CommandStack.POST_MASK) != 0;
    }
}
