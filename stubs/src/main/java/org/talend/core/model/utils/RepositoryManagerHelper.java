// Stand-in for the host studio's RepositoryManagerHelper (org.talend.core.model.utils).
package org.talend.core.model.utils;

public class RepositoryManagerHelper {
}
