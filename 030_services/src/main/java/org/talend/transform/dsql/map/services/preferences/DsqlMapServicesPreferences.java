/*
 * Settings the map services read: status-size limit, Java-call permission and completion case
 * sensitivity.
 */
package org.talend.transform.dsql.map.services.preferences;

public interface DsqlMapServicesPreferences
{
    int getMaxExecutionStatusSize();

    boolean isDsqlMapJavaCallAllowed();

    boolean isDsqlMapCompletionProposalsCaseSensitive();

    void dispose();
}
