// Stand-in for the host studio's IAfterImportProjectAction (org.talend.repository.ui.utils): work done after a
// project is imported.
package org.talend.repository.ui.utils;

import org.talend.core.model.general.Project;

public interface IAfterImportProjectAction {

    void run(Project importedProject);
}
