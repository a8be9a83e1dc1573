// Stand-in for the host studio's RepoCommonViewerProvider (org.talend.repository.viewer.ui.provider).
package org.talend.repository.viewer.ui.provider;

public class RepoCommonViewerProvider {
}
