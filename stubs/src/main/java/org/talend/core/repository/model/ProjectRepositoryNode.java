// Stand-in for the host studio's ProjectRepositoryNode (org.talend.core.repository.model).
package org.talend.core.repository.model;

public class ProjectRepositoryNode {
}
