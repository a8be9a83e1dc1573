/*
 * Holds the map services settings as fixed values chosen at construction, with no setters, so a
 * given instance always reports the same values. The no-argument constructor supplies defaults: a
 * size of 50 and both flags off.
 */
package org.talend.transform.dsql.map.services.preferences;

public class DsqlMapServicesPreferencesImpl implements DsqlMapServicesPreferences
{
    private static final int DEFAULT_MAX_EXEC_STATUS_SIZE = 50;
    private int maxExecutionStatusSize;

    private static final boolean DEFAULT_JAVA_CALL_ALLOWED = false;
    private boolean javaCallAllowed;

    private static final boolean DEFAULT_COMPLETION_PROPOSAL_CASE_SENSITIVE = false;
    private boolean completionProposalCaseSensitive;

    /**
     * Delegates to the full constructor so the defaults are assigned in one place.
     */
    public DsqlMapServicesPreferencesImpl()
    {
        this(DEFAULT_MAX_EXEC_STATUS_SIZE, DEFAULT_JAVA_CALL_ALLOWED, DEFAULT_COMPLETION_PROPOSAL_CASE_SENSITIVE);
    }

    public DsqlMapServicesPreferencesImpl(int maxExecutionStatusSize, boolean javaCallAllowed,
                                          boolean completionProposalCaseSensitive)
    {
        this.maxExecutionStatusSize = maxExecutionStatusSize;
        this.javaCallAllowed = javaCallAllowed;
        this.completionProposalCaseSensitive = completionProposalCaseSensitive;
    }

    @Override
    public int getMaxExecutionStatusSize()
    {
        return maxExecutionStatusSize;
    }

    @Override
    public boolean isDsqlMapJavaCallAllowed()
    {
        return javaCallAllowed;
    }

    @Override
    public boolean isDsqlMapCompletionProposalsCaseSensitive()
    {
        return completionProposalCaseSensitive;
    }

    /**
     * The instance holds only primitive fields, so there is nothing to release.
     */
    @Override
    public void dispose()
    {
    }
}
