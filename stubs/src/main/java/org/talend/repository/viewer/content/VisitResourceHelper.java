// Stand-in for the host studio's VisitResourceHelper (org.talend.repository.viewer.content).
package org.talend.repository.viewer.content;

public abstract class VisitResourceHelper {
}
