// Stand-in for the host studio's ResourceModelUtils (org.talend.core.model.repository).
package org.talend.core.model.repository;

public class ResourceModelUtils {
}
