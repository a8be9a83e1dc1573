// Stand-in for the host studio's RepositoryObject (org.talend.core.model.repository).
package org.talend.core.model.repository;

public class RepositoryObject {
}
