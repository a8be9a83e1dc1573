// Stand-in for the host studio's GitHandler (org.talend.repository.gitprovider.core): the Git repository of a shared
// project. The stand-in studio shares no project; a handler only tells where it is.
package org.talend.repository.gitprovider.core;

public class GitHandler {

    private final String gitServerUrl;

    private final String currentBranchName;

    private final String repositoryPath;

    public GitHandler(String gitServerUrl, String currentBranchName, String repositoryPath) {
        this.gitServerUrl = gitServerUrl;
        this.currentBranchName = currentBranchName;
        this.repositoryPath = repositoryPath;
    }

    public String getGitServerUrlFormatted() {
        return gitServerUrl;
    }

    public String getCurrentBranchName() {
        return currentBranchName;
    }

    public String getRepositoryPath() {
        return repositoryPath;
    }
}
