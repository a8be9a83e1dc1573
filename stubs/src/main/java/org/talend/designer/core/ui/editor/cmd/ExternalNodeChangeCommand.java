// Stand-in for the host studio's ExternalNodeChangeCommand (org.talend.designer.core.ui.editor.cmd).
package org.talend.designer.core.ui.editor.cmd;

public class ExternalNodeChangeCommand {
}
