// Stand-in for the host studio's RepositoryNode (org.talend.repository.model).
package org.talend.repository.model;

public class RepositoryNode {
}
