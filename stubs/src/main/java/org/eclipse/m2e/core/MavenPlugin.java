// Stand-in for m2e's MavenPlugin (org.eclipse.m2e.core), which no registry serves: the Maven settings and the
// reading of pom files.
package org.eclipse.m2e.core;

import java.io.File;

import org.eclipse.m2e.core.embedder.IMaven;
import org.eclipse.m2e.core.embedder.MavenModelManager;

public final class MavenPlugin {

    private static final MavenModelManager MODEL_MANAGER = new MavenModelManager();

    private static final IMaven MAVEN = () -> {
        String local = System.getProperty("maven.repo.local"); //$NON-NLS-1$
        return local != null ? local
                : new File(System.getProperty("user.home"), ".m2/repository").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
    };

    private MavenPlugin() {
    }

    public static IMaven getMaven() {
        return MAVEN;
    }

    public static MavenModelManager getMavenModelManager() {
        return MODEL_MANAGER;
    }
}
