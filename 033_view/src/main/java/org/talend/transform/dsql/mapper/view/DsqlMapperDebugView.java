/*
 * Hosts a DSQL mapper editor in a workbench view, with a toolbar of import, clear, undo and redo
 * actions. createPartControl builds the layout, the toolbar and the mapper around one DSQLMap
 * instance that lives as long as the view. Importing or clearing rewrites that instance's fields
 * in place, resets the mapper's caches and history, and refreshes the trees. A listener on the
 * mapper's operation history refreshes the toolbar after every operation.
 */
package org.talend.transform.dsql.mapper.view;

import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.part.ViewPart;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.DsqlMapper;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.dsql.mapper.view.actions.ClearDsqlMapAction;
import org.talend.transform.dsql.mapper.view.actions.ImportDsqlMapAction;
import org.talend.transform.dsql.mapper.view.actions.RedoAction;
import org.talend.transform.dsql.mapper.view.actions.UndoAction;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlMapperDebugView extends ViewPart {

	public static final String ID = "org.talend.transform.dsql.mapper.view.DsqlMapperDebugView";

	private Composite composite;
	private ToolBarManager toolbarMgr;
	private DsqlMapper mapper;
	/**
	 * The map the mapper edits. It is created once in createPartControl and only mutated
	 * afterwards, because setup was given this very reference.
	 */
	private DSQLMap dsqlMap;

	public DsqlMapperDebugView() {
	}

	@Override
	public void createPartControl(Composite parent) {

		composite = new Composite (parent, 0);
		final GridLayout layout = new GridLayout ();
		composite.setLayout (layout);

		// The content provider defers to fillToolbar, so subclasses can change the action set by
		// overriding that protected method.
		final ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
			public void fillToolBar(final ToolBarManager toolbarManager) {
				DsqlMapperDebugView.this.fillToolbar(toolbarManager);
			}
		}, -1);

		toolbarMgr = toolbarBuilder.createToolBarManager(composite);

		// Order matters: the map exists before setup receives it, and the history listener can
		// only be attached once the mapper has been created.
		dsqlMap = initDsqlMap();
		mapper = createDsqlMapper();
		mapper.setup(null, dsqlMap, null);
		final Control control = mapper.createControl(composite);
		control.setLayoutData (new GridData(GridData.FILL_BOTH));

		mapper.getDsqlOperationHistory().addOperationListener(new DsqlOperations.DsqlOperationListener() {
			@Override
			public void onOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
				refreshToolbar();
			}
		});

		// The initial refresh makes the actions reflect the empty history before any operation has
		// run.
		refreshToolbar();
	}

	protected DsqlMapper createDsqlMapper() {
		return new DsqlMapper(true, true) {
			@Override
			public boolean isReadOnly() {
				// Writable only when a map is present with both input and output elements; after
				// clearDsqlMap both are null, so the mapper is read-only.
				return !(dsqlMap != null && dsqlMap.getInputMapElem() != null && dsqlMap.getOutputMapElem() != null);
			}
		};
	}

	protected void fillToolbar(ToolBarManager toolbarManager) {
		toolbarManager.add(new ImportDsqlMapAction(this));
		toolbarManager.add(new Separator());
		toolbarManager.add(new ClearDsqlMapAction(this));
		toolbarManager.add(new Separator());
		toolbarManager.add(new UndoAction(this));
		toolbarManager.add(new RedoAction(this));
	}

	protected DSQLMap initDsqlMap() {
		return new DSQLMap();
	}

	/**
	 * Copies the loaded map's fields into the existing dsqlMap instead of replacing the field,
	 * since the mapper holds this instance.
	 */
	protected void updateDsqlMap(IFile mapFile) {
		DSQLMap loadedMap = DsqlMapServicesUtils.loadMap(mapFile);

		dsqlMap.setName(loadedMap.getName());
		dsqlMap.setInputStructurePath(loadedMap.getInputStructurePath());
		dsqlMap.setOutputStructurePath(loadedMap.getOutputStructurePath());

		dsqlMap.setInputMapElem(loadedMap.getInputMapElem());
		dsqlMap.setOutputMapElem(loadedMap.getOutputMapElem());

		// Old definitions are removed first, so names from the previous map do not linger
		// alongside the loaded ones.
		clearParamExprDefs();
		loadParamExprDefs(loadedMap);

		clearMapper();
		// Passing true expands both trees, because a freshly loaded map is shown.
		updateMapper(true);
		refreshToolbar();
	}

	/**
	 * Drops cached mapper state: parameterized expressions, content updater, operation history,
	 * variables, element paths for both sides and enum symbols. Because the history is cleared,
	 * undo cannot reach operations made on an earlier map.
	 */
	protected void clearMapper() {
		mapper.getDsqlParameterizedExpressions().clear();
		mapper.getDsqlContentUpdater().clear();
		mapper.getDsqlOperationHistory().clear();
		mapper.getDsqlVariables().clearAll();

		mapper.getDsqlMapElemPaths().clear(dsqlMap.getInputMapElem());
		mapper.getDsqlMapElemPaths().clear(dsqlMap.getOutputMapElem());

		mapper.getDsqlEnumSymbols().clear();
	}
	
	/**
	 * Rebuilds the mapper, forgets the selection history on both sides, refreshes the tree mapper
	 * and, when asked, expands both tree viewers from the current map.
	 */
	protected void updateMapper(boolean autoExpand) {
		mapper.refresh(true);
		mapper.getTreeMapper().getSelectionService().clearSelectionHistory(TreeMapper.Side.LEFT);
		mapper.getTreeMapper().getSelectionService().clearSelectionHistory(TreeMapper.Side.RIGHT);
		mapper.getTreeMapper().refresh(true, true);
		if (autoExpand) {
			DsqlMapperUtils.expandTreeViewer(mapper, dsqlMap, TreeMapper.Side.LEFT);
			DsqlMapperUtils.expandTreeViewer(mapper, dsqlMap, TreeMapper.Side.RIGHT);
		}
	}

	/**
	 * Removes every parameterized expression definition from the current map one name at a time; a
	 * map without definitions is left untouched.
	 */
	protected void clearParamExprDefs() {
		if (dsqlMap.hasParameterizedExprDefinitions()) {
			String[] paramExprNamesCopy = dsqlMap.getAllParameterizedExprNames();
			for (String paramExprName : paramExprNamesCopy) {
				dsqlMap.removeParameterizedExprDefinition(paramExprName);
			}
		}
	}
	
	/**
	 * Adds each definition of the loaded map to the current map, looked up by its name.
	 */
	protected void loadParamExprDefs(DSQLMap loadedMap) {
		if (loadedMap.hasParameterizedExprDefinitions()) {
			String[] paramExprNamesCopy = loadedMap.getAllParameterizedExprNames();
			for (String paramExprName : paramExprNamesCopy) {
				dsqlMap.addParameterizedExprDefinition(loadedMap.getParameterizedExprDefinition(paramExprName));
			}
		}
	}

	/**
	 * Only a non-empty path ending in .dsqlmap that maps to an existing workspace file is loaded.
	 * A cancelled dialog returns null, and a file outside the workspace gets no IFile, so neither
	 * case changes anything.
	 */
	public void importDsqlMap() {
		FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
		String filePath = dialog.open();
		if (filePath != null && !filePath.isEmpty() && filePath.endsWith(".dsqlmap")) {
			@SuppressWarnings("restriction")
			IFile selectedFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(Path.fromOSString(filePath));
			if (selectedFile != null && selectedFile.exists()) {
				updateDsqlMap(selectedFile);
			}
		}
	}

	/**
	 * Empties every map field and resets the mapper without expanding trees, which also leaves the
	 * mapper read-only.
	 */
	public void clearDsqlMap() {
		dsqlMap.setName(null);
		dsqlMap.setInputStructurePath(null);
		dsqlMap.setOutputStructurePath(null);
		dsqlMap.setInputMapElem(null);
		dsqlMap.setOutputMapElem(null);
		clearParamExprDefs();
		clearMapper();
		updateMapper(false);
		refreshToolbar();
	}

	/**
	 * toolbarMgr is null until createPartControl has run, so earlier calls do nothing.
	 */
	protected void refreshToolbar() {
		if (toolbarMgr != null) {
			UpdatableAction.updateActions(toolbarMgr);
		}
	}

	/**
	 * False before the mapper exists, when it has no history, or when nothing can be undone.
	 */
	public boolean canUndo() {
		if (mapper != null
				&&  mapper.getDsqlOperationHistory() != null
				&&  mapper.getDsqlOperationHistory().canUndo()) {
			return true;
		}
		return false;
	}

	/**
	 * Expects the mapper to exist and canUndo to be true.
	 */
	public void undo() {
		mapper.getDsqlOperationHistory().undo();
	}

	public boolean canRedo() {
		if (mapper != null
				&&  mapper.getDsqlOperationHistory() != null
				&&  mapper.getDsqlOperationHistory().canRedo()) {
			return true;
		}
		return false;
	}

	/**
	 * Expects the mapper to exist and canRedo to be true.
	 */
	public void redo() {
		mapper.getDsqlOperationHistory().redo();
	}

	/**
	 * Relies on createPartControl having run, since mapper is used without a check.
	 */
	@Override
	public void setFocus() {
		mapper.setFocus();
	}

    @Override
    public void dispose() {
        // The mapper is disposed before the view part itself.
        mapper.dispose ();
        super.dispose();
    }
}
