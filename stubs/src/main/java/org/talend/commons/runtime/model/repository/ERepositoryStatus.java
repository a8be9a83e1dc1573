// Stand-in for the host studio's ERepositoryStatus (org.talend.commons.runtime.model.repository).
package org.talend.commons.runtime.model.repository;

public enum ERepositoryStatus {
}
