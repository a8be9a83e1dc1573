// Stand-in for the host studio's PomUtil (org.talend.designer.maven.utils).
package org.talend.designer.maven.utils;

public class PomUtil {
}
