// Stand-in for the host studio's RepositoryViewObject (org.talend.core.model.repository).
package org.talend.core.model.repository;

public class RepositoryViewObject {
}
