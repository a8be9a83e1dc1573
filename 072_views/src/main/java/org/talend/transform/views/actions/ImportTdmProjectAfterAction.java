/*
 * Runs after a project import and passes the imported project to the transform resource cleanup.
 * Any exception from the cleanup is printed and otherwise dropped.
 */
package org.talend.transform.views.actions;

import org.talend.core.model.general.Project;
import org.talend.repository.ui.utils.IAfterImportProjectAction;
import org.talend.transform.views.utils.TransformResourceCleanupUtil;

public class ImportTdmProjectAfterAction implements IAfterImportProjectAction {

    @Override
	public void run(Project importedPrj) {
		try {
			TransformResourceCleanupUtil.checkCleanupProject(importedPrj);
			
		} catch (Exception e) {
			e.printStackTrace();
 		}
	}

}
