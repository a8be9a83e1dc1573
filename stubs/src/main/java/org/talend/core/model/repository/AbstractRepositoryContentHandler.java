// Stand-in for the host studio's AbstractRepositoryContentHandler (org.talend.core.model.repository).
package org.talend.core.model.repository;

public abstract class AbstractRepositoryContentHandler {
}
