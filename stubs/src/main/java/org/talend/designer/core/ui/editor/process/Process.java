// Stand-in for the host studio's Process (org.talend.designer.core.ui.editor.process).
package org.talend.designer.core.ui.editor.process;

public class Process {
}
