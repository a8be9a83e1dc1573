/*
 * Toolbar push action that opens a workbench view chosen by the subclass and connects it to one
 * map editor part. run registers a part listener on the editor's page, then asks the active page
 * to show the view, either activating it or only making it visible as giveFocus decides. On the
 * next part activation the listener links the view with the editor, refreshes it and calls
 * onViewActivated if the activated part is the expected view, and then removes itself.
 */
package org.talend.transform.dsql.map.editor.view;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.Messages;

public abstract class OpenDsqlMapEditorView extends UpdatableAction {

	/**
	 * Editor whose page hosts the listener and which activated views are linked to; replaceable
	 * through setEditorPart before the next run.
	 */
	private DsqlMapEditorPart editorPart;
	private IPartListener partListener;
	/**
	 * Result of the last showView call, null until run succeeds.
	 */
	private IViewPart activeView;

	protected OpenDsqlMapEditorView(String label, DsqlMapEditorPart editorPart) {
		super(label, AS_PUSH_BUTTON);
		this.editorPart = editorPart;
		this.setToolTipText(label);
		setEnabled(true);
		initPartListener();
	}

	public void setEditorPart( DsqlMapEditorPart editorPart ) {
		this.editorPart = editorPart;
	}

	public IViewPart getActiveView() {
		return activeView;
	}

	private void initPartListener() {
		this.partListener = new IPartListener() {
			@Override
			public void partOpened( IWorkbenchPart part ) {}
			@Override
			public void partDeactivated( IWorkbenchPart part ) {}
			@Override
			public void partClosed( IWorkbenchPart part ) {}
			@Override
			public void partBroughtToTop( IWorkbenchPart part ) {}

			@Override
			public void partActivated( IWorkbenchPart part ) {
				if ( part instanceof AbstractDsqlMapEditorView ) {
					AbstractDsqlMapEditorView dsqlMapEditorView = (AbstractDsqlMapEditorView) part;
					if ( dsqlMapEditorView.getId() == getViewId() ) {
						dsqlMapEditorView.linkWithEditor( editorPart );
						dsqlMapEditorView.refresh();
						onViewActivated( dsqlMapEditorView );
					}
				}
				// Removal happens on every activation, matched or not, so the listener acts once
				// per run and a later run must add it again.
				editorPart.getSite().getPage().removePartListener( partListener );
			}
		};
	}

	protected abstract String getViewId();

	protected abstract boolean giveFocus();

	/**
	 * Hook for subclasses, called after the view is linked and refreshed; does nothing by default.
	 */
	protected void onViewActivated( AbstractDsqlMapEditorView dsqlMapEditorView ) {
	}

	@Override
	protected boolean getEnabledState() {
		return true;
	}

	@Override
	protected String getToolTipLabel() {
		return getText();
	}

	@Override
	public void run() {
		// The listener is added before showView so that the activation caused by showing the view
		// is seen.
		editorPart.getSite().getPage().addPartListener( partListener );
		try {
			int mode = giveFocus() ? IWorkbenchPage.VIEW_ACTIVATE: IWorkbenchPage.VIEW_VISIBLE;
			this.activeView = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView( getViewId(), null, mode );
		} catch ( PartInitException e ) {
			// A failed showView is rethrown unchecked, with the view id in the message.
			throw new DsqlMapEditorException( Messages.getMessage( "DsqlMapEditorView.openViewFailed", getViewId() ) );
		}
	}

}
