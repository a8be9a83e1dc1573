// Stand-in for the host studio's IJobPomExtension (org.talend.designer.maven.tools.extension).
package org.talend.designer.maven.tools.extension;

public interface IJobPomExtension {
}
