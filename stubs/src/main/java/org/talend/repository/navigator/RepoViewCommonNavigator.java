// Stand-in for the host studio's RepoViewCommonNavigator (org.talend.repository.navigator).
package org.talend.repository.navigator;

public abstract class RepoViewCommonNavigator {
}
