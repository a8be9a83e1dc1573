// Stand-in for the host studio's IRepositoryService (org.talend.repository.model).
package org.talend.repository.model;

public interface IRepositoryService {
}
