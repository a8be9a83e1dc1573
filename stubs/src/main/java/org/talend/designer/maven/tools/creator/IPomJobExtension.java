// Stand-in for the host studio's IPomJobExtension (org.talend.designer.maven.tools.creator).
package org.talend.designer.maven.tools.creator;

public interface IPomJobExtension {
}
