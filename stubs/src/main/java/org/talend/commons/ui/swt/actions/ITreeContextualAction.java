// Stand-in for the host studio's ITreeContextualAction (org.talend.commons.ui.swt.actions).
package org.talend.commons.ui.swt.actions;

public interface ITreeContextualAction {
}
