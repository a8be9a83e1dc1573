/*
 * Base for debug tabs that show an editor's map as a tree beside a subclass-built right pane.
 * createControl builds a top row holding the toolbar and a label, with a horizontal sash under it
 * holding the tree viewer on the left and the subclass control on the right. Subclasses supply the
 * content and label providers and the right pane. The tree's input is the editor API set by
 * setEditor, and refresh either swaps in that input or re-reads the current one.
 */
package org.talend.transform.dsql.map.editor.view.debug;

import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;

public abstract class DsqlMapDebugTreeView implements DsqlMapDebugView {

	/**
	 * Editor API given by the owning debug view; null while no map editor is linked, and used as
	 * the tree input.
	 */
	protected DsqlMapEditorApi editor;
	protected Composite composite;
	protected SashForm sashForm;
	protected TreeViewer treeViewer;
	protected ToolBarManager toolBarMgr;
	protected Label topLabel;


	public DsqlMapDebugTreeView() {
		super();
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite( parent, SWT.NONE);
		composite.setLayout( new GridLayout());

		// Two columns without margins: the toolbar takes its natural width and the label fills the
		// rest.
		Composite topCompo = new Composite( composite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		topCompo.setLayout(layout);
		topCompo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));

		// The builder calls back into fillViewToolbar, so subclasses that override it change the
		// buttons of this toolbar.
		ToolbarBuilder toolbarBuilder = new ToolbarBuilder( new ToolbarContentProvider() {
			@Override
			public void fillToolBar( ToolBarManager toolbarManager ) {
				fillViewToolbar( toolbarManager );
			}
		}, SWT.DEFAULT);
		toolBarMgr = toolbarBuilder.createToolBarManager(topCompo);

		topLabel = new Label( topCompo, SWT.BORDER);
		topLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));

		sashForm = new SashForm( composite, SWT.HORIZONTAL);
		sashForm.setLayoutData( new GridData( GridData.FILL_BOTH));

		// Created before createRightPart, so the tree becomes the left child of the sash.
		treeViewer = new TreeViewer( sashForm );
		configureTreeViewer( treeViewer );

		createRightPart( sashForm );

		// SWT requires one weight per sash child; the default two weights fit a right pane made of
		// exactly one control.
		sashForm.setWeights( getSashFormWeights());
	}

	/**
	 * Usable only after createControl, since the label is created there.
	 */
	protected void updateLabel( String text) {
		topLabel.setText(text);
	}

	protected void fillViewToolbar( ToolBarManager manager ) {
		manager.add( new RefreshAction());
		manager.add( new ExpandAllAction());
		manager.add( new CollapseAllAction());
	}

	/**
	 * The null check allows calls before createControl has built the toolbar.
	 */
	protected void refreshToolbar() {
		if ( toolBarMgr != null )
			UpdatableAction.updateActions(toolBarMgr);
	}

	protected abstract ITreeContentProvider getTreeContentProvider();

	protected abstract LabelProvider getTreeLabelProvider();

	protected void configureTreeViewer( TreeViewer treeViewer ) {
		treeViewer.setContentProvider( getTreeContentProvider());
		treeViewer.setLabelProvider( getTreeLabelProvider());
	}

	protected abstract void createRightPart( SashForm form );

	protected int[] getSashFormWeights() {
		return new int[] { 1, 1 };
	}

	@Override
	public Control getControl() {
		return composite;
	}

	@Override
	public void setFocus() {
		composite.setFocus();
	}

	@Override
	public void setEditor( DsqlMapEditorApi editor ) {
		this.editor = editor;
	}

	@Override
	public void refresh() {
		// A new or changed editor is set as input, which rebuilds the tree from the root; the same
		// editor only re-reads it. A null editor with a non-null input resets the tree to empty.
		Object input = treeViewer.getInput();
		if (input != editor)
			treeViewer.setInput( editor );
		else
			treeViewer.refresh();
	}

	@Override
	public void clear() {
		// After clear the input is null, so the next refresh sets the editor again whenever one is
		// linked.
		treeViewer.setInput( null );
	}

	@Override
	public void dispose() {
	}


	protected class RefreshAction extends Action {
		private static final String LABEL = "Refresh";

		public RefreshAction() {
			super(LABEL, AS_PUSH_BUTTON);
			setEnabled(true);
			setToolTipText( LABEL );
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return DsqlMapEditorActivator.getImageDescriptor( "org.talend.transform.dsql.map.editor.images.refresh" );
		}

		/**
		 * Re-reads the current input without replacing it, unlike refresh, which can swap in a new
		 * editor.
		 */
		@Override
		public void run() {
			treeViewer.refresh();
		}
	}

	protected class ExpandAllAction extends Action {
		private static final String LABEL = "Expand All";

		public ExpandAllAction() {
			super(LABEL, AS_PUSH_BUTTON);
			setEnabled(true);
			setToolTipText( LABEL );
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return DsqlMapEditorActivator.getImageDescriptor( "org.talend.transform.dsql.map.editor.images.expand" );
		}

		@Override
		public void run() {
			treeViewer.expandAll();
		}
	}

	protected class CollapseAllAction extends Action {
		private static final String LABEL = "Collapse All";

		public CollapseAllAction() {
			super(LABEL, AS_PUSH_BUTTON);
			setEnabled(true);
			setToolTipText( LABEL );
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return DsqlMapEditorActivator.getImageDescriptor( "org.talend.transform.dsql.map.editor.images.collapse" );
		}

		@Override
		public void run() {
			treeViewer.collapseAll();
		}
	}

}
