// Stand-in for the host studio's BuildCacheManager (org.talend.designer.maven.tools).
package org.talend.designer.maven.tools;

public class BuildCacheManager {
}
