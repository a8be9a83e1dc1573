// Stand-in for the host studio's AContextualAction (org.talend.repository.ui.actions).
package org.talend.repository.ui.actions;

public abstract class AContextualAction {
}
