// Stand-in for the host studio's ERepositoryObjectType (org.talend.core.model.repository).
package org.talend.core.model.repository;

public class ERepositoryObjectType {
}
