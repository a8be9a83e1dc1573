// Stand-in for the host studio's RepositoryConstants (org.talend.repository.model).
package org.talend.repository.model;

public class RepositoryConstants {
}
