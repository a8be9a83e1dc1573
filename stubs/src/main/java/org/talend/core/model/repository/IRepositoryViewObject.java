// Stand-in for the host studio's IRepositoryViewObject (org.talend.core.model.repository).
package org.talend.core.model.repository;

public interface IRepositoryViewObject {
}
