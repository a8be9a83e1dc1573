// Stand-in for the host studio's IExtendedRepositoryNodeHandler (org.talend.core.model.repository).
package org.talend.core.model.repository;

public interface IExtendedRepositoryNodeHandler {
}
