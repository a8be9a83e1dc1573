/*
 * Connects the abstract content-assist scheduling to the script editor's viewer. It reports
 * whether the viewer can show proposals, reports an update in progress while the content updater
 * is busy, and triggers the viewer's proposal operation.
 */
package org.talend.transform.dsql.script.editor.content;

import org.eclipse.jface.text.source.ISourceViewer;
import org.talend.transform.dsql.map.services.content.AbstractDsqlContentAssistProposals;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdater;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;

public class DsqlScriptEditorContentAssistProposals extends AbstractDsqlContentAssistProposals {
	
	private DsqlScriptEditor editor;
	private DsqlMapContentUpdater contentUpdater;

	public DsqlScriptEditorContentAssistProposals(DsqlScriptEditor editor, DsqlMapContentUpdater contentUpdater, int delay) {
		super(delay);
		this.editor = editor;
		this.contentUpdater = contentUpdater;
	}
	
	@Override
	public boolean canDoContentAssist() {
		return editor.getDsqlViewer().getViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
	}
	
	@Override
	protected boolean isContentUpdateInProgress() {
		// Inverts isFree: a content updater that is not free counts as an update in progress.
		return ! contentUpdater.isFree();
	}
	
	@Override
	protected void doRunContentAssist() {
		// Runs the same operation that canDoContentAssist checks, on the same viewer.
		editor.getDsqlViewer().getViewer().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
	}

}
