// Stand-in for the host studio's AbstractRepoViewLabelProvider (org.talend.repository.viewer.label).
package org.talend.repository.viewer.label;

public abstract class AbstractRepoViewLabelProvider {
}
