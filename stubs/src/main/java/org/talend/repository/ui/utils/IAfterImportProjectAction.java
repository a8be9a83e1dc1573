// Stand-in for the host studio's IAfterImportProjectAction (org.talend.repository.ui.utils).
package org.talend.repository.ui.utils;

public interface IAfterImportProjectAction {
}
