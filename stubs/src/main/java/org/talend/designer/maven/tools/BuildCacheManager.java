// Stand-in for the host studio's BuildCacheManager (org.talend.designer.maven.tools): what the job build keeps
// between builds. The stand-in keeps nothing.
package org.talend.designer.maven.tools;

public final class BuildCacheManager {

    private static final BuildCacheManager INSTANCE = new BuildCacheManager();

    private BuildCacheManager() {
    }

    public static BuildCacheManager getInstance() {
        return INSTANCE;
    }

    public void clearAllCaches() {
    }
}
