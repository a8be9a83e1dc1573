/*
 * Workbench view that gathers several debug sub-views as tabs of one tab folder and forwards the
 * view's lifecycle to each of them. Tabs are created in createPartControl; linking or unlinking an
 * editor hands each sub-view that editor's API or null. refresh, clear and dispose are all relayed
 * to every sub-view in tab order.
 */
package org.talend.transform.dsql.map.editor.view.debug;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.view.AbstractDsqlMapEditorView;
import org.talend.transform.dsql.map.editor.view.debug.config.DsqlMapConfigView;
import org.talend.transform.dsql.map.editor.view.debug.context.DsqlMapContextView;
import org.talend.transform.dsql.map.editor.view.debug.fragment.DsqlMapFragmentView;
import org.talend.transform.dsql.map.editor.view.debug.model.DsqlMapModelView;
import org.talend.transform.dsql.map.editor.view.debug.paramexprs.MapElemParamExprCallRefView;
import org.talend.transform.dsql.map.editor.view.debug.paramexprs.ParamExprParamExprCallRefView;
import org.talend.transform.dsql.map.editor.view.debug.schema.DsqlMapSchemaView;
import org.talend.transform.dsql.map.editor.view.debug.test.DsqlMapTestView;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlMapEditorDebugView extends AbstractDsqlMapEditorView {

	public static final String ID = "org.talend.transform.dsql.map.editor.view.debug.DsqlMapEditorDebugView";

	private Composite composite;
	private CTabFolder tabFolder;

	/**
	 * Kept in the same order as the tabs; every forwarding loop walks this list.
	 */
	private List<DsqlMapDebugView> debugViews = new ArrayList<>();

	public DsqlMapEditorDebugView() {
		super();
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void createPartControl( Composite parent ) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout( layout );

		tabFolder = new CTabFolder( composite, SWT.NONE );
		tabFolder.setLayoutData( new GridData( GridData.FILL_BOTH ));

		populateTabFolder( tabFolder );

		initPartListener();
	}

	/**
	 * Ten tabs: the model and schema views once per mapper side, then the remaining single views;
	 * subclasses can override to change the set.
	 */
	protected void populateTabFolder( CTabFolder tabFolder ) {
		addModelDebugView( tabFolder, new DsqlMapModelView( TreeMapper.Side.LEFT ));
		addModelDebugView( tabFolder, new DsqlMapModelView( TreeMapper.Side.RIGHT ));
		addModelDebugView( tabFolder, new DsqlMapSchemaView( TreeMapper.Side.LEFT ));
		addModelDebugView( tabFolder, new DsqlMapSchemaView( TreeMapper.Side.RIGHT ));
		addModelDebugView( tabFolder, new DsqlMapContextView());
		addModelDebugView( tabFolder, new DsqlMapConfigView());
		addModelDebugView( tabFolder, new DsqlMapFragmentView());
		addModelDebugView( tabFolder, new MapElemParamExprCallRefView());
		addModelDebugView( tabFolder, new ParamExprParamExprCallRefView());
		addModelDebugView( tabFolder, new DsqlMapTestView());
	}

	/**
	 * createControl must run before getControl, and with the folder as parent, because CTabItem
	 * only accepts a control whose parent is that folder.
	 */
	protected void addModelDebugView( CTabFolder tabFolder, DsqlMapDebugView view ) {
		CTabItem item = new CTabItem( tabFolder, SWT.NONE );
		item.setText( view.getTitle());
		item.setToolTipText( view.getToolTip());

		view.createControl( tabFolder );
		item.setControl( view.getControl());

		debugViews.add( view );
	}


	/**
	 * Passing the focus request to the main composite.
	 */
	@Override
	public void setFocus() {
		composite.setFocus();
	}

	@Override
	protected void linkEditor( IEditorPart editorPart ) {
		super.linkEditor( editorPart );
		// Read after the superclass has linked the part; null when the linked editor is not a
		// DsqlMapEditorPart, so sub-views then get null too.
		DsqlMapEditorApi editorApi = getDsqlMapEditorApi();
		for ( DsqlMapDebugView view : debugViews )
			view.setEditor( editorApi );
	}

	@Override
	protected void unlinkEditor( boolean onDispose ) {
		super.unlinkEditor( onDispose );
		// Tree-based sub-views keep their old content until their next refresh replaces it with an
		// empty tree.
		for ( DsqlMapDebugView view : debugViews )
			view.setEditor( null );
	}

	@Override
	public void refresh() {
		for ( DsqlMapDebugView view : debugViews )
			view.refresh();
	}

	/**
	 * Called by the clear command handler; each sub-view drops its content while keeping its
	 * editor.
	 */
	public void clear() {
		for ( DsqlMapDebugView view : debugViews )
			view.clear();
	}

	@Override
	public void dispose() {
		// Sub-views are disposed before the superclass disposes this view.
		for ( DsqlMapDebugView view : debugViews )
			view.dispose();
		super.dispose();
	}

}
