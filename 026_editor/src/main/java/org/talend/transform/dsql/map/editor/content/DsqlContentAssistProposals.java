package org.talend.transform.dsql.map.editor.content;

/**
 * Component to run the Content Assist.
 *
 */
public interface DsqlContentAssistProposals {

    /**
     * Returns true if content assist is enable on the whole editor.
     * 
     * @return true if content assist is enable on the whole editor.
     */
    boolean canDoContentAssist();

    /**
     * Runs the Content Assist.
     */
    void doContentAssist();

    /**
     * Called when the {@link DsqlContentAssistProposals} is no longer used.
     */
    void dispose();

}
