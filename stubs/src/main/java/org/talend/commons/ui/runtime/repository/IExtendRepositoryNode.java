// Stand-in for the host studio's IExtendRepositoryNode (org.talend.commons.ui.runtime.repository).
package org.talend.commons.ui.runtime.repository;

public interface IExtendRepositoryNode {
}
