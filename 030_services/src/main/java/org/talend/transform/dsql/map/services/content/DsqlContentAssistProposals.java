package org.talend.transform.dsql.map.services.content;

/**
 * Interface doing recursive content assist proposals for Map Expression Editor (possibly in a separate thread) The
 * processing in the SWT UI thread is limited.<br>
 * Calling {@link #doContentAssist()} ensures that at this time the content assist will be called and won't wait for
 * another one.<br>
 * If multiple back to back calls are done, it will call only one content assist.
 * 
 * @see org.talend.transform.dsql.map.services.content.AbstractDsqlContentAssistProposals
 *
 */
public interface DsqlContentAssistProposals {

    /**
     * Called to know if the content assist can be launched.
     * 
     * @return true if the content assist can be launched.
     */
    boolean canDoContentAssist();

    /**
     * Calls the content assist function to do the work.
     */
    void doContentAssist();

    /**
     * Disposes resources
     */
    void dispose();
}
