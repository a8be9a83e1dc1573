// Stand-in for m2e's IMaven (org.eclipse.m2e.core.embedder), which no registry serves: the Maven settings.
package org.eclipse.m2e.core.embedder;

public interface IMaven {

    /** The local repository: the "maven.repo.local" system property, else ~/.m2/repository. */
    String getLocalRepositoryPath();
}
