// Stand-in for the host studio's ProxyRepositoryFactory (org.talend.core.repository.model).
package org.talend.core.repository.model;

public class ProxyRepositoryFactory {
}
