// Stand-in for the host studio's AggregatorPomsHelper (org.talend.designer.maven.tools): builds the project's
// shared code (routines) with Maven. The stand-in studio has no such code project: there is nothing to build.
package org.talend.designer.maven.tools;

public final class AggregatorPomsHelper {

    private AggregatorPomsHelper() {
    }

    public static void buildCodesProject() {
    }
}
