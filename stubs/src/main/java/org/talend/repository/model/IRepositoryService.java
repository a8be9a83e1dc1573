// Stand-in for the host studio's IRepositoryService (org.talend.repository.model): the repository service.
package org.talend.repository.model;

import org.talend.core.IService;

public interface IRepositoryService extends IService {
}
