/*
 * Builds the mapping editor UI: a tree mapper above a fragment script editor in a vertical split,
 * kept in step through the shared field currentDsqlFragmentMapElem. A post-selection listener on
 * the right (output) tree turns the selected elements into one current fragment element and loads
 * its script into the editor. Edits typed into the script go back to the model through
 * DsqlScriptEditListener as modifyFragment operations. Executed operations refresh and refocus the
 * trees, and error listeners on the service objects redraw annotations for the shown fragment.
 * setup must run before createControl and both before dispose, because the fields they create are
 * later dereferenced without null checks.
 */
package org.talend.transform.dsql.mapper;

import com.valtano.gui.eclipse.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocContentModifyAdapter;
import org.talend.transform.doc.viewer.DocContentModifyListener;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;
import org.talend.transform.dsql.map.services.DsqlMapServicesImpl;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposalProvider;
import org.talend.transform.dsql.map.services.content.DsqlContentAssistProposals;
import org.talend.transform.dsql.map.services.content.DsqlMapElemCompletionProposalProviderImpl;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.context.DsqlMapContextImpl;
import org.talend.transform.dsql.map.services.doc.DocSelectionUtils;
import org.talend.transform.dsql.map.services.errors.DsqlErrorUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragmentsImpl;
import org.talend.transform.dsql.map.services.mapping.DsqlMapping;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingImpl;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressionsImpl;
import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferences;
import org.talend.transform.dsql.map.services.updates.ContentUpdateContext;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdater;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdaterImpl;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.variables.DsqlVariables;
import org.talend.transform.dsql.mapper.annotations.DsqlMapElemAnnotations;
import org.talend.transform.dsql.mapper.content.DsqlMapEditorContentAssistProposals;
import org.talend.transform.dsql.mapper.dnd.DsqlFragmentEditorDnDConfig;
import org.talend.transform.dsql.mapper.dnd.DsqlTreeMapperDnDConfig;
import org.talend.transform.dsql.mapper.fragments.DsqlMapperKeyBindingsConfigurer;
import org.talend.transform.dsql.mapper.fragments.FragmentEditor;
import org.talend.transform.dsql.mapper.preferences.DsqlMapperPreferences;
import org.talend.transform.dsql.mapper.preferences.DsqlMapperPreferencesImpl;
import org.talend.transform.dsql.mapper.tree.DsqlMapTreeErrorRenderer;
import org.talend.transform.dsql.mapper.tree.DsqlMapperInformationBarConfig;
import org.talend.transform.dsql.mapper.tree.DsqlMapperPopupMenuConfig;
import org.talend.transform.dsql.mapper.tree.DsqlMappingRenderer;
import org.talend.transform.dsql.mapper.tree.DsqlTreeMapper;
import org.talend.transform.dsql.mapper.tree.DsqlTreeMapperConfiguration;
import org.talend.transform.dsql.mapper.tree.DsqlTreeMapperContentProvider;
import org.talend.transform.dsql.mapper.tree.DsqlTreeMapperSearchService;
import org.talend.transform.dsql.mapper.tree.DsqlTreeMapperSelectionService;
import org.talend.transform.dsql.mapper.tree.DsqlTreeMapperToolbarConfig;
import org.talend.transform.dsql.mapper.tree.IDsqlTreeContentProvider;
import org.talend.transform.dsql.mapper.tree.TreeElemDeletedRenderer;
import org.talend.transform.dsql.mapper.tree.TreeMapperConfigStep;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.renderer.DefaultMappingRenderer;

/**
 * Extends the non-UI map services with SWT controls; each create* override below builds the
 * matching service object and, where needed, attaches listeners that route its events back into
 * this mapper.
 */
public class DsqlMapper extends DsqlMapServicesImpl implements DsqlMapperServices {

	/**
	 * Root composite built by createControl and returned by getControl; it is null until
	 * createControl runs, which is why the deferred refresh in createContentUpdater checks it.
	 */
	private Composite mainCompo;

	/**
	 * Vertical split holding the tree mapper pane first and the fragment editor second; setFocus
	 * delegates to it.
	 */
	private SashForm sashForm;

	/**
	 * Created in createControl; most methods use it without a null check, so they must not run
	 * before the controls exist.
	 */
	private DsqlTreeMapper treeMapper;

	/**
	 * Created in createControl as the second sash child; getDsqlViewer, refresh and the selection
	 * paths dereference it directly.
	 */
	private FragmentEditor fragmentEditor;

	/**
	 * Annotations for MODEL fragments, returned by getDsqlMapElemAnnotations for any non-virtual
	 * type.
	 */
	private DsqlMapElemAnnotations modelAnnotations;

	/**
	 * Annotations for VIRTUAL fragments, returned when the fragment type reports isVirtual.
	 */
	private DsqlMapElemAnnotations virtualAnnotations;

	/**
	 * Registered on the script made by createFragmentScript so that every text edit becomes a
	 * model operation.
	 */
	private DocContentModifyListener scriptEditListener;

	/**
	 * Element whose fragment the editor shows; null when nothing usable is selected. Normalized so
	 * that an enum symbol becomes its enum and an enum inside an array becomes the array, which
	 * lets isCurrentFragmentMapElem match any of the three.
	 */
	private DSQLMapElem currentDsqlFragmentMapElem;

	/**
	 * Kept in a field so that setSelection and dispose can detach the same instance that
	 * createControl attached.
	 */
	private TreeMapperSelectionListener treeMapperSelectionListener;

	/**
	 * Created in setup on the current display and released in dispose.
	 */
	private Clipboard clipboard;

	private DsqlContentAssistProposals contentAssistProposals;

	public DsqlMapper() {
		super();
	}

	public DsqlMapper(boolean readOnly) {
		super(readOnly);
	}

	public DsqlMapper(boolean readOnly, boolean virtualFragmentEnabled) {
		super(readOnly, virtualFragmentEnabled);
	}

	@Override
	public void setup(IProject project, DSQLMap dsqlMap, Map<String, IFile> inputSampleFiles) {
		super.setup(project, dsqlMap, inputSampleFiles);

		modelAnnotations = new DsqlMapElemAnnotations(this, DsqlFragments.FragmentType.MODEL);
		virtualAnnotations = new DsqlMapElemAnnotations(this, DsqlFragments.FragmentType.VIRTUAL);

		// Display.getCurrent only returns a display on a UI thread, so setup has to be called from
		// the SWT UI thread.
		clipboard = new Clipboard(Display.getCurrent());

		contentAssistProposals = new DsqlMapEditorContentAssistProposals(
				this, getDsqlContentUpdater(), 500);
	}

	protected DsqlParameterizedExpressions createDsqlParameterizedExpressions() {
		return new DsqlParameterizedExpressionsImpl(this);
	}

	protected DsqlFragments createDsqlFragments() {
		// add error listener
		DsqlFragments dsqlFragments = new DsqlFragmentsImpl(this);
		// Errors and warnings on a fragment both redraw annotations, but only for the shown
		// fragment; a new execution status is passed to notifyOnDsqlFragmentErrorsCollected, which
		// does nothing unless a subclass overrides it.
		dsqlFragments.addDsqlErrorListener(new DsqlErrorUpdater.DsqlErrorAdapter() {
			public void onErrorUpdated(DSQLMapElem mapElem) {
				updateAnnotationsIfNeeded(mapElem);
			}
			public void onWarningUpdated(DSQLMapElem mapElem) {
				updateAnnotationsIfNeeded(mapElem);
			}
			public void onNewExecutionStatus(CommonExecutionStatus executionStatus) {
				notifyOnDsqlFragmentErrorsCollected(executionStatus);
			}
		});
		return dsqlFragments;
	}
	
	protected DsqlMapContext createDsqlMapContext() {
		// add error listener
		DsqlMapContext dsqlMapContext = new DsqlMapContextImpl(this);
		// Only onErrorUpdated is overridden here, so context warnings do not trigger an annotation
		// update.
		dsqlMapContext.addDsqlErrorListener(new DsqlErrorUpdater.DsqlErrorAdapter() {
			public void onErrorUpdated(DSQLMapElem mapElem) {
				updateAnnotationsIfNeeded(mapElem);
			}
		});
		return dsqlMapContext;
	}
	protected DsqlMapping createDsqlMapping() {
		// add error listener
		DsqlMapping dsqlMapping = new DsqlMappingImpl(this);
		// As with the context, only mapping errors are forwarded to updateAnnotationsIfNeeded.
		dsqlMapping.addDsqlErrorListener(new DsqlErrorUpdater.DsqlErrorAdapter() {
			public void onErrorUpdated(DSQLMapElem mapElem) {
				updateAnnotationsIfNeeded(mapElem);
			}
		});
		return dsqlMapping;
	}
	
	protected DsqlMapContentUpdater createContentUpdater() {
		DsqlMapContentUpdater contentUpdater = new DsqlMapContentUpdaterImpl(this, false);

		// add notification listener to refresh the mapper on these notification types
		contentUpdater.addNotificationListener(new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {
			public void onDsqlMapUpdateNotificationEvent(
					DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
				// Only conversion of errors to status and deletion of mappings trigger a full
				// refresh of the mapper; every other notification type is ignored here.
				if (event.getType() == DsqlMapUpdateNotifications.ERRORS_TO_STATUS_CONVERTED_EVENT
						|| event.getType() == DsqlMapUpdateNotifications.MAPPINGS_DELETED_EVENT) {
					ThreadUtils.runSyncOrAsync(new Runnable() {
						@Override
						public void run() {
							// a refresh posted before the mapper's controls were disposed has nothing to show
							Control control = getControl();
							if (control != null && !control.isDisposed()) {
								refresh();
							}
						}
					});
				}
			}
		});
		return contentUpdater;
	}
	
	@Override
	protected DsqlVariables createDsqlVariables() {
		// Keeps the variables object built by the superclass and adds the same error-to-annotation
		// routing used by the other services.
		DsqlVariables dsqlVariables = super.createDsqlVariables();
		// add error listener
		dsqlVariables.addDsqlErrorListener(new DsqlErrorUpdater.DsqlErrorAdapter() {
			public void onErrorUpdated(DSQLMapElem mapElem) {
				updateAnnotationsIfNeeded(mapElem);
			}
		});
		return dsqlVariables;
	}
	protected void updateAnnotationsIfNeeded(DSQLMapElem mapElem) {
		// isCurrentFragmentMapElem also matches an enum or enum symbol that belongs to the shown
		// element, so an error on a symbol of the shown array's enum redraws that fragment. Both
		// types are updated because one element can carry a model and a virtual fragment.
		if (isCurrentFragmentMapElem(mapElem)) {
			updateAnnotations(mapElem, DsqlFragments.FragmentType.MODEL);
			updateAnnotations(mapElem, DsqlFragments.FragmentType.VIRTUAL);
		}
	}

	protected void updateAnnotations(DSQLMapElem mapElem, DsqlFragments.FragmentType fragmentType) {
		// When the element has no fragment of this type, all annotations of that type are cleared
		// so markers from an earlier fragment do not linger.
		if (getDsqlFragments().hasFragment(mapElem, fragmentType)) {
			getDsqlMapElemAnnotations(fragmentType).updateAnnotations(mapElem);
		} else {
			getDsqlMapElemAnnotations(fragmentType).clearAllAnnotations();
		}
	}

	protected DsqlMapServicesPreferences createPreferences() {
		return new DsqlMapperPreferencesImpl(this);
	}

	protected DsqlCompletionProposalProvider<DSQLMapElem> createCompletionProposalProvider() {
		return (DsqlCompletionProposalProvider) new DsqlMapElemCompletionProposalProviderImpl(this);
	}

	@Override
	public DsqlMapperPreferences getPreferences() {
		return (DsqlMapperPreferences) super.getPreferences();
	}

	@Override
	public FragmentEditor getFragmentEditor() {
		return fragmentEditor;
	}

	@Override
	public DocViewer getDsqlViewer() {
		return fragmentEditor.getDsqlViewer();
	}

	@Override
	public DsqlTreeMapper getTreeMapper() {
		return treeMapper;
	}

	@Override
	public DsqlContentAssistProposals getContentAssistProposals() {
		return contentAssistProposals;
	}

	@Override
	public DsqlMapElemAnnotations getDsqlMapElemAnnotations(DsqlFragments.FragmentType type) {
		// Any type that is not virtual, including MODEL, maps to the model annotation set.
		if (type.isVirtual()) {
			return virtualAnnotations;
		} else {
			return modelAnnotations;
		}
	}
	
	public Control createControl(Composite parent) {
		// Outer composite with zero margins so the sash fills the whole area given by the parent.
		mainCompo = new Composite(parent, SWT.NONE);
		GridLayout layoutNoMargin = new GridLayout();
		layoutNoMargin.marginWidth = 0;
		layoutNoMargin.marginHeight = 0;
		mainCompo.setLayout(layoutNoMargin);

		sashForm = new SashForm(mainCompo, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite treeMapperCompo = new Composite(sashForm, SWT.NONE);
		treeMapperCompo.setLayout(new GridLayout());
		// The tree mapper pane is created before the fragment editor, so it becomes the sash's
		// first child and the top pane.
		treeMapper = createAndConfigureTreeMapper(treeMapperCompo);

		treeMapper.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

		fragmentEditor = createFragmentEditor(sashForm);
		// Drop target and key bindings are attached to the document viewer of the editor just
		// built, so they need createFragmentEditor to have returned.
		configureDropTarget(fragmentEditor.getDsqlViewer());
		setupDsqlViewerKeyBindings(fragmentEditor.getDsqlViewer());
		
		// Weights follow child creation order, giving the tree mapper two thirds of the height and
		// the fragment editor one third.
		sashForm.setWeights(new int[] { 2, 1 });

		treeMapperSelectionListener = new TreeMapperSelectionListener();
		// The listener is attached before initContent, so the output element selected there
		// reaches the listener and its script is loaded into the editor.
		treeMapper.getTreeViewer(TreeMapper.Side.RIGHT).addPostSelectionChangedListener(treeMapperSelectionListener);
		
		initContent();
		return mainCompo;
	}

	protected void configureDropTarget(DocViewer dsqlViewer) {
		// Lets drops onto the script viewer be handled by this mapper's fragment editor drag and
		// drop configuration.
		DsqlFragmentEditorDnDConfig dsqlViewerDnDConfig = new DsqlFragmentEditorDnDConfig(this);
		dsqlViewerDnDConfig.configure(dsqlViewer);
	}
	
	protected DsqlTreeMapper createTreeMapper() {
		return new DsqlTreeMapper();
	}

	/**
	 * Create the DsqlTreeMapper control with it's configuration.
	 * 
	 * @param parent
	 *            parent control
	 */
	protected DsqlTreeMapper createAndConfigureTreeMapper(Composite parent) {
		// Steps from getPreCreate are applied before the SWT control exists and those from
		// getPostCreate after it; a step that needs a tree viewer, as EXTRA_RENDERERS does through
		// getTreeViewer, can only work once the control has been created.
		DsqlTreeMapper treeMapper = createTreeMapper();
		for (TreeMapperConfigStep configStep : TreeMapperConfigStep.getPreCreate()) {
			configureTreeMapper(treeMapper, configStep);
		}

		createTreeMapperControl(treeMapper, parent);

		for (TreeMapperConfigStep config : TreeMapperConfigStep.getPostCreate()) {
			configureTreeMapper(treeMapper, config);
		}
		return treeMapper;
	}

	/**
	 * Creates the DsqlTreeMapper control.
	 * 
	 * @param treeMapper
	 *            DsqlTreeMapper to configure
	 * @param parent
	 *            parent control
	 */
	protected void createTreeMapperControl(DsqlTreeMapper treeMapper, Composite parent) {
		// Creates the widgets, then hides the side labels on both trees.
		treeMapper.createControl(parent);
		treeMapper.setLabelVisible(false, TreeMapper.Side.LEFT);
		treeMapper.setLabelVisible(false, TreeMapper.Side.RIGHT);
	}

	/**
	 * Configures the DsqlTreeMapper.
	 * 
	 * @param treeMapper
	 *            DsqlTreeMapper to configure
	 * @param configStep
	 *            step to execute
	 */
	protected void configureTreeMapper(DsqlTreeMapper treeMapper, TreeMapperConfigStep configStep) {
		// Each step installs one collaborator on the tree mapper; a step without a case is
		// ignored, so subclasses can override this method to replace or add collaborators per
		// step.
		switch (configStep) {
		case MAIN:
			treeMapper.setConfiguration(new DsqlTreeMapperConfiguration(this));
			break;
		case CONTENT_PROVIDER:
			treeMapper.setContentProvider(new DsqlTreeMapperContentProvider(this));
			break;
		case MAPPING_RENDERER:
			DefaultMappingRenderer mappingRenderer = new DsqlMappingRenderer(this);
			mappingRenderer.setAnchorTypes(DefaultMappingRenderer.AnchorType.SQUARE, DefaultMappingRenderer.AnchorType.TRIANGLE);
			treeMapper.setMappingRenderer(mappingRenderer);
			break;
		case SELECTION_SERVICE:
			treeMapper.setSelectionService(new DsqlTreeMapperSelectionService(this));
			break;
		case TOOLBAR:
			treeMapper.setToolbarConfig(new DsqlTreeMapperToolbarConfig());
			break;
		case SEARCH_SERVICE:
			configureTreeMapperSearchService(treeMapper, TreeMapper.Side.LEFT);
			configureTreeMapperSearchService(treeMapper, TreeMapper.Side.RIGHT);
			break;
		case POPUP_MENU:
			treeMapper.setPopupMenuConfig(new DsqlMapperPopupMenuConfig(this));
			break;
		case INFORMATION_BAR:
			DsqlMapperInformationBarConfig infoConfig = new DsqlMapperInformationBarConfig(this);
			treeMapper.setInformationBarConfig(infoConfig);
			break;
		case DRAG_AND_DROP:
			DsqlTreeMapperDnDConfig dndConfig = new DsqlTreeMapperDnDConfig(this);
			treeMapper.setDndConfig(dndConfig);
			break;
		case EXTRA_RENDERERS:
			// The error renderer decorates only the right tree, where the output elements are
			// shown, while deleted-element rendering is set up on both sides.
			new DsqlMapTreeErrorRenderer(this).setup(treeMapper.getTreeViewer(TreeMapper.Side.RIGHT));
			new TreeElemDeletedRenderer().setup(treeMapper.getTreeViewer(TreeMapper.Side.LEFT));
			new TreeElemDeletedRenderer().setup(treeMapper.getTreeViewer(TreeMapper.Side.RIGHT));
			break;
		default:
			break;
		}
	}

	/**
	 * Configures the DsqlTreeMapperSearchService for a side.
	 * 
	 * @param treeMapper
	 *            DsqlTreeMapper to configure
	 * @param side
	 *            treemapper side
	 */
	protected void configureTreeMapperSearchService(DsqlTreeMapper treeMapper, TreeMapper.Side side) {
		// Each side gets its own search service, with automatic expansion of matches turned off.
		DsqlTreeMapperSearchService searchService = new DsqlTreeMapperSearchService(treeMapper, side);
		searchService.setAutoExpand(false);
		treeMapper.setSearchService(side, searchService);
	}

	@Override
	protected DsqlScript createFragmentScript() {
		DsqlScript script = super.createFragmentScript();
		scriptEditListener = new DsqlScriptEditListener();
		script.addDocContentModifyListener(scriptEditListener);
		return script;
	}
	
	protected FragmentEditor createFragmentEditor(Composite parent) {
		// The editor's control is stretched to fill its sash pane.
		FragmentEditor fragmentEditor = new FragmentEditor(this);
		Control fragmentEditorCompo = fragmentEditor.createControl(parent);
		fragmentEditorCompo.setLayoutData(new GridData(GridData.FILL_BOTH));
		return fragmentEditor;
	}

	protected void setupDsqlViewerKeyBindings(DocViewer dsqlViewer) {
		new DsqlMapperKeyBindingsConfigurer(this, dsqlViewer).configure();
	}

	public Control getControl() {
		return mainCompo;
	}
	
	@Override
	public void initContent() {
		// After the superclass content is initialized, the map becomes the input of both trees,
		// both sides are expanded, and the output root is selected when one exists.
		super.initContent();
		treeMapper.setInput(getDsqlMap());
		
		DsqlMapperUtils.expandTreeViewer(this, getDsqlMap(), TreeMapper.Side.LEFT);
		DsqlMapperUtils.expandTreeViewer(this, getDsqlMap(), TreeMapper.Side.RIGHT);

		// Without an output root nothing is selected, so the fragment editor stays empty until the
		// user selects an element.
		if (getDsqlMap().getOutputMapElem() != null) {
			treeMapper.getTreeViewer(TreeMapper.Side.RIGHT)
					.setSelection(new StructuredSelection(getDsqlMap().getOutputMapElem()));
		}
	}

	protected void onDsqlOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
		// Model listeners are told first, then a ContentUpdateContext built from the operation and
		// event decides whether a refresh and a refocus are needed.
		notifyDsqlMapModelListeners(getDsqlMap());
		
		ContentUpdateContext updateContext = new ContentUpdateContext(this, operation, eventType);
		updateOnOperationExecuted(updateContext);
		if (updateContext.needRefresh()) {
			// Refresh runs before focus so that the selection made by focusOnOperationExecuted
			// targets tree items already updated.
			refreshOnOperationExecuted(updateContext);
		}
		if (updateContext.needFocus()) {
			focusOnOperationExecuted(updateContext);
		}
	}

	protected void refreshOnOperationExecuted(ContentUpdateContext updateContext) {
		// A context without a refresh element leaves the trees unchanged.
		DSQLMapElem refreshElem = updateContext.getRefreshElement();
		if (refreshElem == null) {
			return;
		}

		TreeMapper.Side side = DsqlMapperUtils.getTreeMapperSide(getDsqlMap(), refreshElem);
		TreeViewer treeViewer = getTreeMapper().getTreeViewer(side);
		// Only the element's subtree on its own side is refreshed, then mapping lines are redrawn
		// because item positions may have moved.
		treeViewer.refresh(refreshElem);
		treeMapper.redrawMapping();

		// A root element also feeds the input label of its side, so that label is refreshed too.
		if (DSQLMapModelUtils.isRoot(refreshElem)) {
			treeMapper.refreshInputLabel(side);
		}
	}

	protected void focusOnOperationExecuted(ContentUpdateContext updateContext) {
		// Focus target and caret position come from the update context; when it has no target,
		// focus falls back to the shown fragment element and its caret position is dropped.
		Object focusElement = updateContext.getFocusElement();
		DocSelection focusSelection = updateContext.getFocusSelection();

		// Only an explicit focus element needs mapping to its tree reference; the fallback element
		// already came from the tree selection.
		boolean needToCheckFocusElem = focusElement != null;
		if (focusElement == null) {
			if (currentDsqlFragmentMapElem == null) {
				return;
			}
			focusElement = currentDsqlFragmentMapElem;
			focusSelection = null;
		}

		TreeMapper.Side side = DsqlMapperUtils.getTreeMapperSide(getDsqlMap(), (DSQLMapElem) focusElement);
		TreeViewer treeViewer = getTreeMapper().getTreeViewer(side);

		// get the DsqlMapElementRef if focusElement is a DSQLMapElem
		if (needToCheckFocusElem) {
			// The tree displays DsqlMapElementRef wrappers, so a model element is swapped for its
			// wrapper when the content provider knows one, which makes selection and equality
			// checks match tree items.
			IDsqlTreeContentProvider contentProvider = DsqlMapperUtils.getDsqlTreeContentProvider(treeViewer);
			DsqlMapElementRef mapElementRef = contentProvider.getMapElementRef((DSQLMapElem) focusElement);
			if (mapElementRef != null) {
				focusElement = mapElementRef;
			}
		}

		// change selection if needed
		ITreeSelection structuredSelection = treeViewer.getStructuredSelection();
		List<DSQLMapElem> selectedElements = DsqlMapperUtils.getSelectedMapElements(structuredSelection);
		// A compatible selection is kept and only the script is regenerated, and only when the
		// focus is the shown fragment; otherwise selecting the focus element fires the selection
		// listener, which loads the new fragment.
		if (areElementsCompatibleWithFocus(selectedElements, (DSQLMapElem) focusElement)) {
			if (isCurrentFragmentMapElem((DSQLMapElem) focusElement)) {
				updateDsqlScript(getModelMapElem(currentDsqlFragmentMapElem), focusSelection, true, false);
			}
		} else {
			treeViewer.setSelection(new StructuredSelection(focusElement));
		}
	}

	protected boolean areElementsCompatibleWithFocus(List<DSQLMapElem> elements, DSQLMapElem focusElem) {
		// An empty list is never compatible. One element is compatible when it equals the focus or
		// shares its related enum; for example, with symbol A of an enum selected, focusing symbol
		// B of the same enum keeps the selection.
		if (elements.size() == 1) {
			DSQLMapElem selectedElem = elements.get(0);
			if (selectedElem.equals(focusElem)) {
				return true;
			}
			DSQLMapEnum relatedEnum = DsqlMapServicesUtils.getRelatedEnum(selectedElem);
			if (relatedEnum != null
					&& relatedEnum.equals(DsqlMapServicesUtils.getRelatedEnum(focusElem))) {
				return true;
			}
		} else if (elements.size() > 1) {
			// For several elements, getRelatedEnum on the list must give one enum, and it must
			// equal the focus element's enum.
			DSQLMapEnum relatedEnum = DsqlMapServicesUtils.getRelatedEnum(elements);
			if (relatedEnum != null
					&& relatedEnum.equals(DsqlMapServicesUtils.getRelatedEnum(focusElem))) {
				return true;
			}
		}
		return false;
	}

	protected void updateContentAfterRootMapElementChange(ContentUpdateContext updateContext, DSQLMap dsqlMap,
			DSQLMap.Side side, boolean structureChanged) {
		// Only structural changes of a root are handled; a call with structureChanged false
		// throws.
		if (!structureChanged) {
			throw new UnsupportedOperationException();
		}

		DSQLMapElem rootMapElem = DsqlMapServicesUtils.getDsqlMapElemRoot(dsqlMap, side);
		DSQLMapElem outputRootElem = dsqlMap.getOutputMapElem();
		// With the changed side's root gone, the updater still regenerates content while the
		// output root exists; when it is gone too, content is cleared and the mapper refreshed.
		if (rootMapElem == null) {
			if (outputRootElem != null) {
				getDsqlContentUpdater().update(dsqlMap);
			} else {
				getDsqlContentUpdater().clear();
				refresh();
			}
		} else {
			// The context decides whether a full content update or a plain refresh is enough;
			// either way the changed side is expanded again afterwards.
			if (updateContext.needUpdatAfterRootMapElementChanged()) {
				getDsqlContentUpdater().update(dsqlMap);
			} else {
				refresh();
			}
			DsqlMapperUtils.expandTreeViewer(this, dsqlMap, side);
		}
	}

	@Override
	public void refresh() {
		refresh(false);
	}

	@Override
	public void refresh(boolean regenerateAll) {
		// Full regeneration updates the model and rebuilds the shown script, while the plain path
		// only recomputes the virtual fragment and refreshes the trees.
		if (regenerateAll) {
			regenerateAll();
		} else {
			// update virtual fragment
			fragmentEditor.updateVirtualFragment(getModelMapElem(currentDsqlFragmentMapElem));
			// update treemapper
			treeMapper.refresh(true, true);
		}
	}

	@Override
	public void refresh(DSQLMapElem mapElem) {
		// Rebuilds the script only when the element is the shown fragment or belongs to it through
		// its enum.
		if (isCurrentFragmentMapElem(mapElem)) {
			updateDsqlScript(getModelMapElem(currentDsqlFragmentMapElem), null, true, false);
		}
	}

	protected void regenerateAll() {
		// update DSQLMap model and content
		getDsqlContentUpdater().update(getDsqlMap());
		// regenerate current fragment
		updateDsqlScript(getModelMapElem(currentDsqlFragmentMapElem), null, true, false);
	}
	
	@Override
	public DSQLMapElem getCurrentFragmentMapElem() {
		return currentDsqlFragmentMapElem;
	}

	@Override
	public boolean isCurrentFragmentMapElem(DSQLMapElem mapElem) {
		if (mapElem == currentDsqlFragmentMapElem) {
			return true;
		} else if (DSQLMapModelUtils.isEnum(mapElem)) {
			if (currentDsqlFragmentMapElem != null
					&& DSQLMapModelUtils.isArrayOf(currentDsqlFragmentMapElem, mapElem)) {
				return true;
			}
		} else if (DsqlMapServicesUtils.isEnumSymbol(mapElem)) {
			DSQLMapEnum enumElem = ((DSQLSymbolElem)mapElem).getEnum();
			if (enumElem == currentDsqlFragmentMapElem
					|| (currentDsqlFragmentMapElem != null
						&& DSQLMapModelUtils.isArrayOf(currentDsqlFragmentMapElem, enumElem))) {
				return true;
			}
		}
		return false;
	}

	protected void setCurrentFragmentMapElem(DSQLMapElem mapElem) {
		// Normalization steps: symbol S becomes its enum E, and E becomes its parent array when
		// that parent is an array, so selecting S, E or the array all show the same fragment.
		currentDsqlFragmentMapElem = mapElem;

		if (DsqlMapServicesUtils.isEnumSymbol(mapElem)) {
			DSQLMapEnum enumElem = ((DSQLSymbolElem)mapElem).getEnum();
			currentDsqlFragmentMapElem = enumElem;
		}
		if (DSQLMapModelUtils.isEnum(currentDsqlFragmentMapElem)) {
			DSQLMapElem enumParent = DSQLMapModelUtils.getParent(currentDsqlFragmentMapElem);
			if (DSQLMapModelUtils.isArray(enumParent)) {
				currentDsqlFragmentMapElem = enumParent;
			}
		}
	}

	protected void updateDsqlScript(DSQLMapElem mapElem, DocSelection docSelection, boolean refresh, boolean focus) {
		// Every script update of this class ends in this call to the fragment editor.
		fragmentEditor.update(mapElem, docSelection, refresh, focus);
	}
	
	public void updateDsqlScript(DSQLMapElem mapElem) {
		// Loads an element's script without a caret position, refresh or focus.
		updateDsqlScript(mapElem, null, false, false);
	}

	public void setFocus() {
		sashForm.setFocus();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		treeMapper.addSelectionChangedListener(listener);
	}

	/**
	 * Get DsqlMapper structured selection
	 */
	public ISelection getSelection() {
		// Returns the tree selection followed by a DocSelection at the caret, the same shape
		// setSelection accepts.
		List<Object> selectedElements = new ArrayList<Object>();
		
		StructuredSelection structuredSelection =
			(StructuredSelection)treeMapper.getSelection();
		for (Iterator<?> iter = structuredSelection.iterator(); iter.hasNext();) {
			selectedElements.add(iter.next());
		}
		
		// add document selection
		int caretOffset = fragmentEditor.getDsqlViewer().getViewer()
				.getTextWidget().getCaretOffset();
		// A caret offset below zero adds no document selection.
		if (caretOffset >= 0) {
			selectedElements.add(new DocSelection(caretOffset));
		}
		
		return new StructuredSelection(selectedElements);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		treeMapper.removeSelectionChangedListener(listener);
	}

	/**
	 * Set DsqlMapper selection
	 */
	@Override
	public void setSelection(ISelection selection) {
		// The listener is detached so the programmatic tree selections below do not re-enter
		// updateDsqlScript; the script is updated once explicitly and the listener is attached
		// again at the end.
		treeMapper.getTreeViewer(TreeMapper.Side.RIGHT).removePostSelectionChangedListener(treeMapperSelectionListener);
		
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Iterator<?> iter = structuredSelection.iterator();
		List<DSQLMapElem> leftSelectedElems = new ArrayList<DSQLMapElem>();
		List<DSQLMapElem> rightSelectedElems = new ArrayList<DSQLMapElem>();
		DocSelection docSelection = null;
		while (iter.hasNext()) {
			Object elem = iter.next();
			if (elem instanceof DSQLMapElem) {
				DSQLMapElem mapElem = (DSQLMapElem) elem;
				TreeMapper.Side side = DsqlMapperUtils.getTreeMapperSide(getDsqlMap(), mapElem);
				// Elements are split by the tree side their model side maps to; DocSelection
				// entries are kept separately, and when several are given the last one is used.
				switch (side) {
				case LEFT:
					leftSelectedElems.add(mapElem);
					break;
				case RIGHT:
					rightSelectedElems.add(mapElem);
					break;
				default:
					break;
				}
			} else if (elem instanceof DocSelection) {
				docSelection = (DocSelection)elem;
			}
		}
		
		// The right side wins: left elements are selected only when no right element was given.
		if (!rightSelectedElems.isEmpty()) {
			treeMapper.getTreeViewer(TreeMapper.Side.RIGHT).setSelection(new StructuredSelection(rightSelectedElems));
		} else if (!leftSelectedElems.isEmpty()) {
			treeMapper.getTreeViewer(TreeMapper.Side.LEFT).setSelection(new StructuredSelection(leftSelectedElems));
		}
		// Only right-side elements feed the script, so a selection of left elements alone clears
		// the shown fragment.
		updateDsqlScript(rightSelectedElems, docSelection, false);
		treeMapper.getTreeViewer(TreeMapper.Side.RIGHT).addPostSelectionChangedListener(treeMapperSelectionListener);
	}

	protected boolean updateDsqlScript(List<DSQLMapElem> selectedElements, DocSelection docSelection, boolean focusIfNeeded) {
		// Returns whether the fragment editor should be enabled; it is false only when several
		// elements were selected that do not share one fragment element.
		boolean enable = true;
		
		// One element is normalized directly, and an empty list clears the shown element but still
		// leaves the editor enabled.
		if (selectedElements.size() == 1) {
			setCurrentFragmentMapElem(selectedElements.get(0));
		} else if (selectedElements.size() > 1) {
			// For script enum editor, group enum string values
			DSQLMapElem selectedElem = null;
			for (Iterator<DSQLMapElem> iter = selectedElements.iterator(); iter
					.hasNext();) {
				DSQLMapElem selectElem = iter.next();
				DSQLMapEnum enumElem = null;
				if (DSQLMapModelUtils.isEnum(selectElem)) {
					enumElem = (DSQLMapEnum)selectElem;
				} else if (DsqlMapServicesUtils.isEnumSymbol(selectElem)) {
					DSQLSymbolElem enumValueElem = (DSQLSymbolElem)selectElem;
					enumElem = enumValueElem.getEnum();
				}
				// Enums and enum symbols are lifted to the enum, then to its array parent,
				// matching setCurrentFragmentMapElem; other elements are compared as they are.
				if (enumElem != null) {
					selectElem = enumElem;
					DSQLMapElem enumParent = DSQLMapModelUtils.getParent(enumElem);
					if (DSQLMapModelUtils.isArray(enumParent)) {
						selectElem = enumParent;
					}
				}
				// The first lifted element becomes the candidate; any different one ends the loop
				// with null. For example, two symbols of one enum inside an array both lift to the
				// array and it is shown, while adding an unrelated field gives null and disables
				// the editor.
				if (selectedElem == null) {
					selectedElem = selectElem;
				} else if (!selectedElem.equals(selectElem)) {
					selectedElem = null;
					break;
				}
			} 
			currentDsqlFragmentMapElem = selectedElem;
			enable = currentDsqlFragmentMapElem != null;
		} else {
			currentDsqlFragmentMapElem = null;
		}
		
		// update dsql script
		updateDsqlScript(getModelMapElem(currentDsqlFragmentMapElem), docSelection, true, focusIfNeeded && currentDsqlFragmentMapElem != null);
		return enable;
	}
	
	@Override
	public Clipboard getClipboard() {
		return clipboard;
	}
	
	@Override
	public DSQLMapElem expand(DSQLMapElem mapElem, DSQLMap.Side side) {
		// Finds the tree reference for the element on the matching side unless the element already
		// is one.
		TreeMapper.Side treeMapperSide = DsqlMapperUtils.getTreeMapperSide(side);
		IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider) 
			getTreeMapper().getTreeViewer(treeMapperSide).getContentProvider();
		DsqlMapElementRef mapElementRef = null;
		if (mapElem instanceof DsqlMapElementRef) {
			mapElementRef = (DsqlMapElementRef)mapElem;
		} else {
			mapElementRef = contentProvider.getMapElementRef(mapElem);
		}
		if (mapElementRef != null) {
			// Expansion happens only once; later calls return the already expanded element.
			if (!mapElementRef.isExpanded()) {
				contentProvider.expand(mapElementRef);
			}
			return mapElementRef.getExpandedMapElemRef();
		}
		// Elements with no reference in the tree give null, which callers must handle.
		return null;
	}

	/**
	 * Called when a new fragment execution status is available; does nothing by default.
	 */
	protected void notifyOnDsqlFragmentErrorsCollected(CommonExecutionStatus executionStatus) {
	}

	public List<DSQLMapElem> getSiblings(DSQLMapElem mapElem, boolean before) {
		// Siblings come from the right tree's content provider, whose parent and child list
		// reflect the displayed structure; populateSiblings receives the before flag to fill the
		// result.
		IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider)getTreeMapper()
				.getTreeViewer(TreeMapper.Side.RIGHT).getContentProvider();
		Object parent = contentProvider.getParent(mapElem);
		List<DSQLMapElem> children = contentProvider.getDsqlChildrenAsList(parent);
		List<DSQLMapElem> siblings = new ArrayList<DSQLMapElem>();
		populateSiblings(siblings, children, mapElem, before);
		return siblings;
	}
	
	protected DSQLMapElem getModelMapElem(DSQLMapElem mapElem) {
		// Null passes through unchanged; otherwise getRefOrExpandedIfNeeded maps the element to
		// the model element that holds the script.
		return mapElem != null ? DSQLMapModelUtils.getRefOrExpandedIfNeeded(mapElem) : mapElem;
	}
	
	@Override
	public void dispose() {
		// Annotations and content assist are released before the widgets, the selection listener
		// is removed before the tree mapper is disposed, and the superclass is disposed last.
		modelAnnotations.dispose();
		virtualAnnotations.dispose();

		contentAssistProposals.dispose();
		
		treeMapper.getTreeViewer(TreeMapper.Side.RIGHT).removePostSelectionChangedListener(treeMapperSelectionListener);
		treeMapper.dispose();
		fragmentEditor.dispose();

		clipboard.dispose();
		super.dispose();
	}
	
	/**
	 * Reacts to post-selection changes on the right tree by loading the matching fragment and
	 * toggling the editor's enabled state.
	 */
	private class TreeMapperSelectionListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = event.getStructuredSelection();

			List<DSQLMapElem> selectedElements = DsqlMapperUtils.getSelectedMapElements(selection);
			// The caret position to restore is computed from the newly selected elements before
			// the script is loaded.
			DocSelection docSelection = DocSelectionUtils.getDocSelection(DsqlMapper.this, selectedElements);
			boolean enable = updateDsqlScript(selectedElements, docSelection, true);

			// setEnabled is called only when the state actually changes.
			boolean enabled = fragmentEditor.isEnabled();
			if (enable != enabled)
				fragmentEditor.setEnabled(enable);

		}
	}
	
	private class DsqlScriptEditListener extends DocContentModifyAdapter {
		/**
		 * Edits apply to the shown element; a reference or expanded element is first resolved on
		 * the output side to its expanded element, expanding it when that has not happened yet.
		 */
		public void modified(DocContent dsqlScript, int start, int replaceLength, String newText) {
			DSQLMapElem editedMapElem = currentDsqlFragmentMapElem;
			
			if (currentDsqlFragmentMapElem != null
					&& DSQLMapModelUtils.isRefOrExpanded(currentDsqlFragmentMapElem)) {
				DSQLMapRefOrExpanded refOrExpanded = (DSQLMapRefOrExpanded) currentDsqlFragmentMapElem;
				if (!refOrExpanded.isExpanded()) {
					editedMapElem = expand(refOrExpanded, DSQLMap.Side.OUTPUT);
				} else {
					editedMapElem = refOrExpanded.getExpandedMapElemRef();
				}
			}
			// The edit reaches modifyFragment only when the resolved element is a DSQLMapElemBase;
			// a null returned by expand fails this test, so no operation is issued.
			if (editedMapElem instanceof DSQLMapElemBase) {
				getDsqlMapOperations().modifyFragment(editedMapElem, start, replaceLength, newText);
			}
		}
	}
	
}
