// Stand-in for the host studio's IProxyRepositoryFactory (org.talend.repository.model).
package org.talend.repository.model;

public interface IProxyRepositoryFactory {
}
