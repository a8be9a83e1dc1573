// Stand-in for the host studio's FolderWizard (org.talend.core.repository.ui.wizard.folder).
package org.talend.core.repository.ui.wizard.folder;

public abstract class FolderWizard {
}
