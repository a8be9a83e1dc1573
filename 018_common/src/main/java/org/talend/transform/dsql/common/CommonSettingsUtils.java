/*
 * Saves settings files under the project's .settings/org.talend.transform folder, then makes sure
 * that folder holds a .gitignore that ignores all its entries.
 */
package org.talend.transform.dsql.common;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CommonSettingsUtils {

    public static final IPath SETTINGS_CONTAINER_PATH = new Path(".settings/org.talend.transform"); //$NON-NLS-1$
    public static final IPath SETTINGS_GITIGNORE_PATH = SETTINGS_CONTAINER_PATH.append(".gitignore"); //$NON-NLS-1$

    public static void save(IFile settingsFile, String content) {
        CommonIOUtils.save(settingsFile, content);
        addGitignore(settingsFile.getProject());
    }

    public static void addGitignore(IProject project) {
        IFile gitignoreFile = project.getFile(SETTINGS_GITIGNORE_PATH);
        // The .gitignore is written only when absent, so an existing one is never overwritten.
        if (!gitignoreFile.exists()) {
            CommonIOUtils.save(gitignoreFile, "/*"); //$NON-NLS-1$
        }
    }

}
