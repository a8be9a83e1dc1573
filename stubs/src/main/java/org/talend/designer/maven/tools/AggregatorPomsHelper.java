// Stand-in for the host studio's AggregatorPomsHelper (org.talend.designer.maven.tools).
package org.talend.designer.maven.tools;

public class AggregatorPomsHelper {
}
