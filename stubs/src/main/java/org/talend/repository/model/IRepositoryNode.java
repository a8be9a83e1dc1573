// Stand-in for the host studio's IRepositoryNode (org.talend.repository.model).
package org.talend.repository.model;

public interface IRepositoryNode {
}
