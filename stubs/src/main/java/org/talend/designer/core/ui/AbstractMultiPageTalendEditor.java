// Stand-in for the host studio's job editor (org.talend.designer.core.ui): the job it edits and the command stack
// of its changes.
package org.talend.designer.core.ui;

import org.eclipse.gef.commands.CommandStack;
import org.talend.core.model.process.IProcess2;

public abstract class AbstractMultiPageTalendEditor {

    public abstract IProcess2 getProcess();

    public abstract CommandStack getCommandStack();
}
