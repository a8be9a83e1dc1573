// Stand-in for the host studio's RepositoryPlugin (org.talend.repository).
package org.talend.repository;

public class RepositoryPlugin {
}
