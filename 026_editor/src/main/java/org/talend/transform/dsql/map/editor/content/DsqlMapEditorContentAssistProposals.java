package org.talend.transform.dsql.map.editor.content;

import org.eclipse.jface.text.source.ISourceViewer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdater;

/**
 * Component to run the standard Content Assist processor.
 *
 */
public class DsqlMapEditorContentAssistProposals extends AbstractDsqlContentAssistProposals {

    private DsqlMapEditorApi editor;

    private DsqlMapContentUpdater contentUpdater;

    /**
     * Constructor
     *
     * @param editor
     *            the editor on which the content assist proposals should be done.
     * @param contentUpdater
     *            the registered content updater used to know if the content update is in progress.
     * @param delay
     *            the delay before retrying to get the content assist proposals if the content update is in progress.
     */
    public DsqlMapEditorContentAssistProposals(DsqlMapEditorApi editor, DsqlMapContentUpdater contentUpdater, int delay) {
        super(delay);
        this.editor = editor;
        this.contentUpdater = contentUpdater;
    }

    @Override
    public boolean canDoContentAssist() {
        // Content assist is available only when the underlying source viewer accepts the proposals
        // operation.
        return editor.getDsqlViewer().getViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
    }

    @Override
    protected boolean isContentUpdateInProgress() {
        // The updater being busy means proposals may be stale, so the base class delays the assist
        // and retries.
        return !contentUpdater.isFree();
    }

    @Override
    protected void doRunContentAssist() {
        // This opens the viewer's proposal popup, which in turn queries the configured content
        // assist processor.
        editor.getDsqlViewer().getViewer().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);

    }

}
