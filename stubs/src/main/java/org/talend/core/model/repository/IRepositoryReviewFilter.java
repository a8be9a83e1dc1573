// Stand-in for the host studio's IRepositoryReviewFilter (org.talend.core.model.repository).
package org.talend.core.model.repository;

public interface IRepositoryReviewFilter {
}
