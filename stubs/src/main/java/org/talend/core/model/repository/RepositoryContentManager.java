// Stand-in for the host studio's RepositoryContentManager (org.talend.core.model.repository).
package org.talend.core.model.repository;

public class RepositoryContentManager {
}
