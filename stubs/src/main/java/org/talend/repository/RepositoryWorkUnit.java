// Stand-in for the host studio's RepositoryWorkUnit (org.talend.repository).
package org.talend.repository;

public class RepositoryWorkUnit {
}
