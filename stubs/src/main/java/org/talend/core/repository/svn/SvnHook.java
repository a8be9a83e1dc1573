// Stand-in for the host studio's SvnHook (org.talend.core.repository.svn).
package org.talend.core.repository.svn;

public interface SvnHook {
}
