/*
 * Extends the generic DSQL mapper with editing behaviour tied to a workspace file and its
 * container editor part. setup stores the file and derives the read-only flag from it.
 * createControl then builds the base control, installs key bindings on both tree viewers and
 * creates the structure drag-and-drop processor, which must exist before any structure change
 * reaches updateStructDnDProcessor, because that method uses it without a null check. Factory and
 * configuration hooks called by the base class supply the operation history, fragment editor, tree
 * mapper, toolbar, popup menu and information bar. Later events update the script view counter,
 * each side's label and drop state, and the editor part's focus and execution status.
 */
package org.talend.transform.dsql.map.editor;

import com.valtano.base.ResourceHelper;
import com.valtano.transform.struct.StructNode;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.editor.dnd.StructureDnDProcessor;
import org.talend.transform.dsql.mapper.fragments.DsqlMapperKeyBindingsConfigurer;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlMapEditorPopupMenu;
import org.talend.transform.dsql.map.editor.treemapper.DsqlMapEditorInformationBarConfig;
import org.talend.transform.dsql.map.editor.treemapper.DsqlMapEditorPopupMenuConfig;
import org.talend.transform.dsql.map.editor.treemapper.DsqlMapEditorTreeMapperToolbarConfig;
import org.talend.transform.dsql.map.editor.treemapper.DsqlTreeMapperViewerKeyBindingsConfigurer;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.view.paramexprs.DsqlParamExprDefViewInfo;
import org.talend.transform.dsql.map.editor.view.script.DsqlScriptViewInfo;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.updates.ContentUpdateContext;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.DsqlMapper;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.dsql.mapper.fragments.FragmentEditor;
import org.talend.transform.dsql.mapper.operations.DefaultDsqlOperationHistory;
import org.talend.transform.dsql.mapper.tree.DsqlTreeMapper;
import org.talend.transform.dsql.mapper.tree.TreeMapperConfigStep;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlMapEditor extends DsqlMapper implements DsqlMapEditorApi {

    /**
     * Current edited file
     */
    private IFile dsqlMapFile;

    /**
     * Reference on parent/container editor part
     */
    private DsqlMapEditorPart editorPart;

    /**
     * Drag & Drop processor for Syucture viewer
     */
    private StructureDnDProcessor structDnDProcessor;

    /**
     * Information view model synchronized with DSQL Script view model see
     * {@link DsqlScriptView}
     */
    private DsqlScriptViewInfo dsqlScriptViewInfo;

    /**
     * Information view model synchronized with Parameterized Expressions
     * definition view model see {@link DsqlParamExprDefView}
     */
    private DsqlParamExprDefViewInfo paramExprDefViewInfo;

    /**
     * Only the container part is kept here; the file, map and controls arrive later through setup
     * and createControl.
     */
    public DsqlMapEditor(DsqlMapEditorPart editorPart) {
        super();
        this.editorPart = editorPart;
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.map.editor.DsqlMapEditorApi#getEditorPart()
     */
    @Override
    public DsqlMapEditorPart getEditorPart() {
        return editorPart;
    }

    @Override
    public void setup(IProject project, IFile dsqlMapFile, DSQLMap dsqlMap, Map<String, IFile> inputSampleFiles) {
        super.setup(project, dsqlMap, inputSampleFiles);
        // The read-only flag is assigned after the base setup call returns, so the file's
        // workspace resource state is the value in effect once setup completes.
        this.dsqlMapFile = dsqlMapFile;
        // Update readonly state
        readOnly = ResourceHelper.isReadOnly(dsqlMapFile);
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.map.editor.DsqlMapEditorApi#getDsqlMapFile(
     * )
     */
    @Override
    public IFile getDsqlMapFile() {
        return dsqlMapFile;
    }

    /**
     * Order matters: the tree mapper viewers exist only after the base control is built, and the
     * drop processor must be created before initStructDnDProcessors sets its per-side state.
     */
    @Override
    public Control createControl(Composite parent) {

        // Create main control
        Control mainControl = super.createControl(parent);

        // Configure key binding listener on tree mapper viewers
        setupDsqlTreeMapperViewerKeyBindingsConfigurer();

        // Drag & Drop processor for structure viewers
        structDnDProcessor = new StructureDnDProcessor(this, getTreeMapper());
        // Init DnD processors for structures
        initStructDnDProcessors(getDsqlMap());

        return mainControl;
    }

    /**
     * Supplies the default history implementation; subclasses can override this factory to track
     * operations differently.
     */
    protected DsqlOperationHistory createDsqlOperationHistory() {
        return new DefaultDsqlOperationHistory();
    }

    /**
     * The anonymous subclass adds an editor popup menu only to MODEL fragment viewers. Every other
     * fragment type gets no menu from this override.
     */
    protected FragmentEditor createFragmentEditor(Composite parent) {

        FragmentEditor fragmentEditor = new FragmentEditor(this) {

            protected void setupFragmentViewerPopupMenu(DocViewer viewer, DsqlFragments.FragmentType type) {

                switch (type) {
                case MODEL:
                    // Create Dsql Map Editor Popup menu for DSQL viewer
                    DsqlMapEditorPopupMenu dsqlViewerPopupMenu = new DsqlMapEditorPopupMenu(DsqlMapEditor.this);
                    // Set Viewer
                    dsqlViewerPopupMenu.init(viewer);
                    break;

                default:
                    break;
                }

            }

        };

        // The fragment editor control is created here and stretched to fill its parent cell both
        // horizontally and vertically.
        Control fragmentEditorCompo = fragmentEditor.createControl(parent);
        fragmentEditorCompo.setLayoutData(new GridData(GridData.FILL_BOTH));

        return fragmentEditor;
    }

    /**
     * The tree mapper's folder label text comes from a message key, so it can be localized.
     */
    protected DsqlTreeMapper createTreeMapper() {

        // Create Tree Mapper with "Tree Folders"
        return new DsqlTreeMapper(Messages.getMessage("DsqlTreeMapper.dndStructure"));
    }

    /**
     * Each side gets its own configurer instance, right viewer first, then left.
     */
    protected void setupDsqlTreeMapperViewerKeyBindingsConfigurer() {

        // Configure key binding listener on tree mapper viewers
        new DsqlTreeMapperViewerKeyBindingsConfigurer(getTreeMapper().getTreeViewer(TreeMapper.Side.RIGHT),
                this).configure();
        new DsqlTreeMapperViewerKeyBindingsConfigurer(getTreeMapper().getTreeViewer(TreeMapper.Side.LEFT),
                this).configure();
    }

    /**
     * Both labels start visible. updateStructDnDProcessor later hides a side's label once that
     * side has a root map element.
     */
    @Override
    protected void createTreeMapperControl(DsqlTreeMapper treeMapper, Composite parent) {
        super.createTreeMapperControl(treeMapper, parent);

        // Show labels on both structure viewers
        treeMapper.setLabelVisible(true, TreeMapper.Side.LEFT);
        treeMapper.setLabelVisible(true, TreeMapper.Side.RIGHT);

    }

    /**
     * Three config steps are replaced with editor-specific configs, and the popup menu config
     * receives the editor part rather than this editor. Any other step falls back to the base
     * configuration.
     */
    @Override
    protected void configureTreeMapper(DsqlTreeMapper treeMapper, TreeMapperConfigStep configStep) {

        if (configStep == TreeMapperConfigStep.TOOLBAR) {
            treeMapper.setToolbarConfig(new DsqlMapEditorTreeMapperToolbarConfig(this));

        } else if (configStep == TreeMapperConfigStep.POPUP_MENU) {
            treeMapper.setPopupMenuConfig(new DsqlMapEditorPopupMenuConfig(editorPart));

        } else if (configStep == TreeMapperConfigStep.INFORMATION_BAR) {
            treeMapper.setInformationBarConfig(new DsqlMapEditorInformationBarConfig(this));
        } else {
            super.configureTreeMapper(treeMapper, configStep);
        }
    }

    /**
     * Key bindings on the DSQL viewer are delegated to the shared mapper configurer with this
     * editor as context.
     */
    protected void setupDsqlViewerKeyBindings(DocViewer dsqlViewer) {

        // Setup key bindings on DSQL viewer
        new DsqlMapperKeyBindingsConfigurer(this, dsqlViewer).configure();

    }

    /**
     * The script view counter is only bumped if its info object has already been created lazily by
     * getDsqlScriptViewInfo. The increment happens before the base handling runs.
     */
    @Override
    protected void onDsqlOperationExecuted(DsqlOperation operation, OperationEventType eventType) {

        if (dsqlScriptViewInfo != null) {
            dsqlScriptViewInfo.incrementModelChangedCounter();
        }

        super.onDsqlOperationExecuted(operation, eventType);
    }

    @Override
    protected void updateContentAfterRootMapElementChange(ContentUpdateContext updateContext, DSQLMap dsqlMap,
            DSQLMap.Side side, boolean structureChanged) {

        super.updateContentAfterRootMapElementChange(updateContext, dsqlMap, side, structureChanged);

        // The root is read after the base update, so it reflects the map as that update left it.
        DSQLMapElem rootMapElem = DsqlMapServicesUtils.getDsqlMapElemRoot(dsqlMap, side);

        // Focus goes back to the editor part only when the side still has a root element and the
        // context reports a done event.
        if (rootMapElem != null && updateContext.isDoneEvent()) {
            editorPart.setFocus();
        }
    }

    /**
     * The model side is converted to the tree mapper side before refreshing that side's label, bar
     * and drop state.
     */
    @Override
    protected void notifyOnDsqlMapStructureChanged(DSQLMap dsqlMap, DSQLMap.Side side, StructNode structNode) {
        super.notifyOnDsqlMapStructureChanged(dsqlMap, side, structNode);

        // Update structure DnD processor for this side
        updateStructDnDProcessor(dsqlMap, DsqlMapperUtils.getTreeMapperSide(side));
    }

    /**
     * @param dsqlMap
     * @param side
     */
    protected void updateStructDnDProcessor(DSQLMap dsqlMap, TreeMapper.Side side) {

        // Get Map Element for this side
        DSQLMapElem root = DsqlMapEditorUtils.getDsqlMapElemRoot(dsqlMap, side);

        // Modify structure viewer border
        getTreeMapper().setLabelVisible(root == null, side);
        // The label and information bar are refreshed after the visibility change. For example, an
        // empty side shows its label and accepts drops, while a side with a root hides the label
        // and rejects drops, so a structure can only be dropped onto an empty side.
        getTreeMapper().refreshInputLabel(side);
        getTreeMapper().refreshInformationBar(side);

        // When Root Map Element exists Drug and Drop must be inacitve
        structDnDProcessor.setActive(side, root == null);

    }

    /**
     * Initialize {@link #structDnDProcessor} for each side
     * 
     * @param dsqlMap
     */
    protected void initStructDnDProcessors(DSQLMap dsqlMap) {

        // Both sides are recomputed from the current map, so a stale state on either side is
        // overwritten.
        updateStructDnDProcessor(dsqlMap, TreeMapper.Side.LEFT);
        updateStructDnDProcessor(dsqlMap, TreeMapper.Side.RIGHT);
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.map.editor.DsqlMapEditorApi#
     *      refreshOnMapModelSync()
     */
    @Override
    public void refreshOnMapModelSync() {
        // update all
        regenerateAll();
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.map.editor.DsqlMapEditorApi#
     *      getDsqlScriptViewInfo()
     */
    @Override
    public DsqlScriptViewInfo getDsqlScriptViewInfo() {
        // Created on first request and reused afterwards. Until then, onDsqlOperationExecuted
        // skips the counter.
        if (dsqlScriptViewInfo == null) {
            dsqlScriptViewInfo = new DsqlScriptViewInfo();
        }

        return dsqlScriptViewInfo;
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.map.editor.DsqlMapEditorApi#
     *      getDsqlParamExprDefViewInfo()
     */
    @Override
    public DsqlParamExprDefViewInfo getDsqlParamExprDefViewInfo() {

        // Created lazily on first request; the same instance is returned on every later call.
        if (paramExprDefViewInfo == null) {
            paramExprDefViewInfo = new DsqlParamExprDefViewInfo();
        }

        return paramExprDefViewInfo;
    }

    /**
     * The status is stored on the part before showOrHideExecStatus runs, so the visibility
     * decision sees the new errors.
     */
    protected void notifyOnDsqlFragmentErrorsCollected(CommonExecutionStatus executionStatus) {
        // Updated in DSQL Editor part toolbar execution status
        editorPart.setLastFragmentErrorsStatus(executionStatus);
        editorPart.showOrHideExecStatus();
    }

    /**
     * Structures changed from outside, so the drop state and labels of both sides are rebuilt from
     * the current map.
     */
    @Override
    public void structuresUpdated() {

        // Init DnD processors for structures
        initStructDnDProcessors(getDsqlMap());

    }

    /**
     * Only delegates; no editor-specific resources are released here.
     */
    @Override
    public void dispose() {
        super.dispose();
    }

}
