/*
 * Builds and drives an SWT editor for the parameterized expressions of a DSQL map: a filtered tree
 * lists the definitions on one side of a sash, and a form with name, description, parameters and a
 * content viewer edits the selected one on the other. Selecting a tree item sets
 * currentParamExprDef, and updateParamExprDef pushes it into the form fields, validators and
 * annotations. User edits flow back out as operations, through the validators' change listeners
 * and the content edit listener, into getDsqlParamExprOperations(). Executed operations come back
 * through the operation listener, which refreshes the tree and reselects or reloads the affected
 * definition. createControl relies on the annotations created in init, and setDsqlMapServices
 * relies on the tree viewer built in createControl.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import com.valtano.gui.eclipse.ThreadUtils;
import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.talend.transform.common.ui.clipboard.ClipboardProvider;
import org.talend.transform.common.ui.text.IValueChangeListener;
import org.talend.transform.common.ui.text.TextValidator;
import org.talend.transform.common.utils.PostExecutorService;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocContentModifyAdapter;
import org.talend.transform.doc.viewer.DocContentModifyListener;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonActivator;
import org.talend.transform.dsql.editor.common.Messages;
import org.talend.transform.dsql.editor.common.paramexprs.action.AddParameterizedExprAction;
import org.talend.transform.dsql.editor.common.paramexprs.action.CopyParameterizedExprAction;
import org.talend.transform.dsql.editor.common.paramexprs.action.DeleteParameterizedExprAction;
import org.talend.transform.dsql.editor.common.paramexprs.action.PasteParameterizedExprAction;
import org.talend.transform.dsql.editor.common.paramexprs.action.RenameParameterAction;
import org.talend.transform.dsql.editor.common.paramexprs.action.SortParamExprAction;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.content.DsqlContentAssistProposals;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParamExprServicesImpl;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprCompletionProposalProvider;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;
import org.talend.transform.dsql.map.services.paramexprs.operations.ParameterizedExprOperation;
import org.talend.transform.dsql.viewer.DsqlConstants;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.viewer.ruler.DsqlExprVerticalRulerConfigurer;
import org.talend.transform.dsql.viewer.styles.DsqlViewerStyleProvider;

public class DsqlParamExprEditor
	extends DsqlParamExprServicesImpl
	implements DsqlParamExprEditorApi {

	/**
	 * Put into the name and description fields when no definition is selected, and returned by
	 * adaptValue for a null description.
	 */
	private static final String EMPTY_TEXT = "";

	/**
	 * Relative sash weights used when no preferences are set: the list gets one part and the
	 * definition form three, so one quarter and three quarters of the space.
	 */
	private static final int[] DEFAULT_SASHFORM_WEIGHTS = { 1, 3 };

	// Configuration & preferences
	private DsqlParamExprEditorConfig config;
	/**
	 * Optional; while null the editor uses a horizontal layout, the default weights and no
	 * sorting, and layout, weight and sort changes are not saved anywhere.
	 */
	private DsqlParamExprEditorPreferences preferences;

	// UI
	private Composite composite;
	private SashForm sashForm;
	private Composite paramExprListCompo;
	/**
	 * Null unless the config asks for a list toolbar; updateToolbars returns early in that case.
	 */
	private ToolBarManager paramExprListToolbarMgr;
	private FilteredTree filteredTree;
	private TreeViewer treeViewer;
	/**
	 * Created lazily and reused, so turning sorting off and on again sets the same instance;
	 * areParamExprsSorted only checks whether any comparator is set.
	 */
	private ViewerComparator paramExprComparator;
	private Composite paramExprDefCompo;
	private Text paramExprNameText;
	/**
	 * Stays null when the config turns off the name field; the setActive, setText and setEditable
	 * helpers skip null arguments for this reason.
	 */
	private TextValidator nameTextValidator;
	private Text paramExprDescText;
	/**
	 * Stays null when the config turns off the description field, like the name validator.
	 */
	private TextValidator descTextValidator;
	private Text paramExprParamsText;
	/**
	 * Built on the first call to getSelectedParameter and reused for later context menus on the
	 * parameters field.
	 */
	private DsqlScript parametersScript;
	/**
	 * Kept so that setDsqlMapServices can hand a new services instance to the lexer once the
	 * parameters script exists.
	 */
	private FragmentLexerImpl parametersLexer;
	private TextValidator paramsTextValidator;
	private DocViewer paramExprContentViewer;

	// Model
	private DSQLParamExprDefinition currentParamExprDef;

	// Editor delegates
	private DsqlParamExprAnnotations annotations;
	/**
	 * Released in dispose together with the annotations.
	 */
	private DsqlContentAssistProposals contentAssistProposals;

	// Listeners
	private DocContentModifyListener paramExprContentEditListener;
	/**
	 * Created once by getOperationListener, so the same instance is added and later removed.
	 */
	private DsqlOperations.DsqlOperationListener operationListener;
	/**
	 * Created once by getNotificationListener, for the same add and remove symmetry as the
	 * operation listener.
	 */
	private DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener notificationListener;

	// Post executions
	private PostExecutorService postExecutorService;

	// Stack layout for filteredTree and empty param. expr. label
	private StackLayout treeContentStackLayout;
	/**
	 * Holds the filtered tree and the empty-list label; the stack layout shows only one of them at
	 * a time.
	 */
	private Composite stackOptions;
	/**
	 * Shown instead of the tree when the current map holds no parameterized expression.
	 */
	private Composite addParamLabelCompo;

	/**
	 * May stay null if never set; it is passed as is to the copy and paste actions.
	 */
	private ClipboardProvider clipboardProvider;

	public DsqlParamExprEditor() {}

	public void setConfig(DsqlParamExprEditorConfig config) {
		this.config = config;
	}

	/**
	 * Creates a default config on first use, so createControl works even if setConfig was never
	 * called.
	 */
	protected DsqlParamExprEditorConfig getConfig() {
		if (config == null)
			config = new DsqlParamExprEditorConfig();
		return config;
	}

	public void setPreferences(DsqlParamExprEditorPreferences preferences) {
		this.preferences = preferences;
	}

	public boolean hasPreferences() {
		if (preferences != null)
			return true;
		return false;
	}

	public DsqlParamExprEditorPreferences getPreferences() {
		return preferences;
	}

	public void setClipboardProvider(ClipboardProvider clipboardProvider) {
		this.clipboardProvider = clipboardProvider;
	}

	protected ClipboardProvider getClipboardProvider() {
		return clipboardProvider;
	}

	/**
	 * Must run before createControl, which uses the annotations and content assist objects built
	 * here; the post executor is used later by the notification listener.
	 */
	@Override
	public void init() {
		super.init();
		annotations = new DsqlParamExprAnnotations(this);
		contentAssistProposals = new ParamExprContentAssistProposals(this, 500);
		postExecutorService = new PostExecutorService();
	}

	protected ParamExprCompletionProposalProvider createCompletionProposalProvider() {
		return new ParamExprCompletionProposalProvider(this);
	}

	/**
	 * The returned SWT.HORIZONTAL or SWT.VERTICAL value is passed straight to the SashForm as its
	 * style.
	 */
	protected int getParamExprViewLayout() {
		return (hasPreferences()) ? getPreferences().getParamExprEditorLayout() : SWT.HORIZONTAL;
	}

	/**
	 * Builds the whole widget tree under parent and returns its root composite. The tree side
	 * comes first and the form side second because that is the order of sash children, matching
	 * the weights array. Optional toolbar, name and description parts depend on the config, while
	 * the parameters field and content viewer are always built.
	 */
	public Control createControl(Composite parent) {
		// params and values
		this.composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		GridLayout noMarginLayout = new GridLayout();
		noMarginLayout.marginHeight = 0;
		noMarginLayout.marginWidth = 0;
		composite.setLayout(noMarginLayout);

		// sashform
		sashForm = new SashForm(composite, getParamExprViewLayout());
		sashForm.setBackground(parent.getBackground());
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// param expr list composite
		paramExprListCompo = new Composite(sashForm, SWT.NONE);
		paramExprListCompo.setBackground(parent.getBackground());
		GridLayout layout = new GridLayout();
		// Inner margins are removed unless the config asks for them.
		if (!getConfig().isWithMargin()) {
			layout.marginHeight = 0;
			layout.marginWidth = 0;
		}
		paramExprListCompo.setLayout(layout);

		// param expr toolbar
		if (getConfig().isWithParamExprListToolbar()) {
			// param expr toolbar composite
			Composite paramExprListTopCompo = new Composite(paramExprListCompo, SWT.NONE);
			layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			paramExprListTopCompo.setLayout(layout);
			paramExprListTopCompo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			// param expr toolbar
			ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {

				public void fillToolBar(ToolBarManager toolbarManager) {
					fillParamExprListToolbar(toolbarManager);
				}

			}, SWT.DEFAULT);
			// Kept so updateToolbars can refresh the enabled state of the actions.
			paramExprListToolbarMgr = toolbarBuilder.createToolBarManager(paramExprListTopCompo);

		}

		// Stack layout : filteredTree and empty param. expr. label

		stackOptions = new Composite(paramExprListCompo, SWT.NONE);
		stackOptions.setLayoutData(new GridData(GridData.FILL_BOTH));
		stackOptions.setLayout(treeContentStackLayout = new StackLayout());

		// Label for empty paramExpr Filtered Tree
		addParamLabelCompo = new Composite(stackOptions, SWT.BORDER);

		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		addParamLabelCompo.setLayout(layout);

		// The label's context menu only offers add and paste, since there is nothing to delete or
		// copy when the list is empty.
		Label labelAddParamAction = new Label(addParamLabelCompo, SWT.WRAP);
		labelAddParamAction.setText(Messages.getMessage("DsqlParamExprEditor.addLabel"));
		labelAddParamAction.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		labelAddParamAction.setLayoutData(new GridData(GridData.FILL_BOTH));

		// param expr list
		filteredTree = new FilteredTree(stackOptions, SWT.MULTI | SWT.BORDER, new PatternFilter(), true, true);
		filteredTree.setBackground(parent.getBackground());

		treeViewer = filteredTree.getViewer();
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer.setContentProvider(new DsqlParamExprTreeContentProvider());
		treeViewer.setLabelProvider(new DsqlParamExprTreeLabelProvider(this));
		// Selection changes are the only path that loads a definition into the form, both for user
		// clicks and for the programmatic setSelection calls made after operations.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				onParamExprSelectionChanged(event.getStructuredSelection());
			}

		});
		// Popup menu on the param expr tree viewer
		configurePopupMenu(treeViewer.getControl(), new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				fillPopupMenu(manager);
			}

		});
		// Popup menu on the label
		configurePopupMenu(labelAddParamAction, new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				fillPopupMenuLabel(manager);
			}

		});
		// Errors are rendered in the tree
		new ParamExprTreeErrorRenderer(this).setup(treeViewer);
		// Errors should be rendered in tooltip
		ColumnViewerToolTipSupport.enableFor(treeViewer, ToolTip.NO_RECREATE);

		// Filtered Tree is displayed
		treeContentStackLayout.topControl = filteredTree;

		// The tree is the drag source here; the content viewer is set up as drop target once it
		// exists.
		DsqlParamExprViewerDnDConfig paramExprViewerDnDConfig = new DsqlParamExprViewerDnDConfig(this);
		paramExprViewerDnDConfig.configureDragSource(treeViewer);

		// param expr def. composite
		paramExprDefCompo = new Composite(sashForm, SWT.NONE);
		// Two columns: each label sits in the first and its field in the second, so every row must
		// add exactly one label and one field.
		layout = new GridLayout(2, false);
		if (!getConfig().isWithMargin()) {
			layout.marginHeight = 0;
			layout.marginWidth = 0;
		}
		layout.horizontalSpacing = 10;
		paramExprDefCompo.setLayout(layout);

		// param expr definition
		// 1) name
		if (getConfig().isWithNameTextEditor()) {
			Label paramExprNameLabel = new Label(paramExprDefCompo, SWT.NONE);
			paramExprNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			paramExprNameLabel.setText(Messages.getMessage("DsqlParamExprEditor.edit.name.label"));
			paramExprNameText = new Text(paramExprDefCompo, SWT.SINGLE | SWT.BORDER);
			paramExprNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Fields stay read-only until a definition is selected; updateParamExprDef switches
			// them on.
			paramExprNameText.setEditable(false);
			// Checks the trimmed name in order: not empty, valid syntax, not used by another
			// definition, not a DSQL keyword, not a known function. A name equal to the current
			// definition's own name passes the duplicate check because the lookup returns
			// currentParamExprDef itself. Returning null means valid.
			IInputValidator nameValidator = new IInputValidator() {
				@Override
				public String isValid(String newName) {
					String name = newName.trim();
					if (name.isEmpty()) {
						return Messages.getMessage("DsqlParamExprEditor.edit.name.error1");
					} else if (!ParamExprUtils.isNameValid(name)) {
						return Messages.getMessage("DsqlParamExprEditor.edit.name.error2");
					} else if (getCurrentDsqlMap().hasParameterizedExprDefinition(name)
						&& getCurrentDsqlMap().getParameterizedExprDefinition(name) != currentParamExprDef) {
						return Messages.getMessage("DsqlParamExprEditor.edit.name.error3", name);
					} else if (DsqlConstants.isDsqlKeyword(name)) {
						return Messages.getMessage("DsqlParamExprEditor.edit.name.error4", name);
					} else if (getDsqlMapServices().getDsqlFunctions().isFunction(name)) {
						return Messages.getMessage("DsqlParamExprEditor.edit.name.error5", name);
					}
					return null;
				}
			};

			// The old value identifies the definition to rename, so the rename operation gets both
			// the previous and the new name.
			IValueChangeListener nameChangeListener = new IValueChangeListener() {

				@Override
				public void onValueChange(String oldValue, String newValue) {
					getDsqlParamExprOperations().changeParameterizedExprName(oldValue, newValue);
				}
			};
			nameTextValidator = new TextValidator(paramExprNameText, (SWT.LEFT | SWT.TOP),
				nameValidator, nameChangeListener,
				DsqlEditorCommonActivator.getImage("org.talend.transform.dsql.editor.common.images.overlay.error"));
			// Inactive until a definition is loaded, so the empty field is not validated.
			nameTextValidator.setActive(false);
		}

		// 2) description
		if (getConfig().isWithDescriptionTextEditor()) {
			Label paramExprDescLabel = new Label(paramExprDefCompo, SWT.NONE);
			paramExprDescLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			paramExprDescLabel
				.setText(Messages.getMessage("DsqlParamExprEditor.edit.description.label"));
			paramExprDescText = new Text(paramExprDefCompo, SWT.MULTI | SWT.BORDER);
			paramExprDescText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			paramExprDescText.setEditable(false);
			// Description changes are keyed by the current definition's name at the time of the
			// change.
			IValueChangeListener descriptionChangeListener = new IValueChangeListener() {
				@Override
				public void onValueChange(String oldValue, String newValue) {
					getDsqlParamExprOperations().setParameterizedExprDescription(
						getCurrentParamExprName(), newValue);
				}
			};
			// Uses the accept-everything validator, so any description text is forwarded.
			descTextValidator = new TextValidator(
				paramExprDescText,
				(SWT.LEFT | SWT.TOP),
				getDefaultInputValidator(),
				descriptionChangeListener,
				DsqlEditorCommonActivator.getImage("org.talend.transform.dsql.editor.common.images.overlay.error"));
			descTextValidator.setActive(false);
		}

		// 3) parameters

		Label paramExprParamsLabel = new Label(paramExprDefCompo, SWT.NONE);
		paramExprParamsLabel.setBackground(parent.getBackground());
		paramExprParamsLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		paramExprParamsLabel.setText(Messages.getMessage("DsqlParamExprEditor.edit.parameters.label"));
		paramExprParamsLabel.setToolTipText(Messages.getMessage(
			"DsqlParamExprEditor.edit.parameters.tooltip"));
		paramExprParamsText = new Text(paramExprDefCompo, SWT.SINGLE | SWT.BORDER);
		paramExprParamsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		paramExprParamsText.setEditable(false);
		// Blank text is valid and means no parameters. Otherwise each comma-separated entry is
		// trimmed and checked for emptiness, syntax, duplicates and keywords. Duplicates are
		// compared in lower case, so "a, A" is rejected on "A".
		IInputValidator paramsValidator = new IInputValidator() {
			@Override
			public String isValid(String newParams) {
				String params = newParams.trim();
				if (!params.isEmpty()) {
					Set<String> definedParams = new HashSet<String>();
					for (String param : params.split(",")) {
						String paramName = param.trim();
						if (paramName.isEmpty()) {
							return Messages.getMessage("DsqlParamExprEditor.edit.parameters.error1");
						} else if (!ParamExprUtils.isNameValid(paramName)) {
							return Messages.getMessage("DsqlParamExprEditor.edit.parameters.error2",
								paramName);
						} else if (definedParams.contains(paramName.toLowerCase())) {
							return Messages.getMessage("DsqlParamExprEditor.edit.parameters.error3",
								paramName);
						} else if (DsqlConstants.isDsqlKeyword(paramName)) {
							return Messages.getMessage("DsqlParamExprEditor.edit.parameters.error4",
								paramName);
						}
						definedParams.add(paramName.toLowerCase());
					}
				}
				return null;
			}
		};
		// Fires only when the parsed list differs, so turning "a,b" into "a , b" sends no
		// operation.
		IValueChangeListener paramsChangeListener = new IValueChangeListener() {

			@Override
			public void onValueChange(String oldValue, String newValue) {
				if (parametersHaveChanged(oldValue, newValue)) {
					getDsqlParamExprOperations().setParameterizedExprParams(getCurrentParamExprName(),
						getParameters(newValue));
				}
			}
		};
		paramsTextValidator = new TextValidator(paramExprParamsText, (SWT.LEFT | SWT.TOP),
			paramsValidator, paramsChangeListener,
			DsqlEditorCommonActivator.getImage("org.talend.transform.dsql.editor.common.images.overlay.error"));
		paramsTextValidator.setActive(false);

		// The menu is emptied and rebuilt on each show, so the rename entry always names the
		// parameter currently under the caret.
		MenuManager mgr = new MenuManager();
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillParametersPopupMenu(manager);
			}
		});
		Menu menu = mgr.createContextMenu(paramExprParamsText);
		paramExprParamsText.setMenu(menu);

		// 4) content

		Label paramExprContentLabel = new Label(paramExprDefCompo, SWT.NONE);
		paramExprContentLabel.setBackground(parent.getBackground());
		paramExprContentLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING
			| GridData.VERTICAL_ALIGN_BEGINNING));
		paramExprContentLabel.setText(Messages.getMessage("DsqlParamExprEditor.edit.content.label"));
		paramExprContentViewer = createParamExprContentViewer();
		Control viewerCtrl = paramExprContentViewer.createControl(paramExprDefCompo,
			SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewerCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));
		paramExprContentViewer.setEditable(false);
		// The input is the script from the createParamExprScript override, which already carries
		// the edit listener that turns typing into operations.
		paramExprContentViewer.setInput(getParamExprScript());
		// Init annotations
		annotations.setupSourceViewerDecorationSupport(paramExprContentViewer.getViewer());
		// Popup menu
		DsqlParamExprEditorPopupMenu popupMenu = new DsqlParamExprEditorPopupMenu(this);
		// The popup menu is initialised against the content viewer, so the viewer must be created
		// first.
		popupMenu.init(paramExprContentViewer);
		// DnD
		paramExprViewerDnDConfig.configureDropTarget(paramExprContentViewer);

		// param expr compo. weights
		sashForm.setWeights(getParamExprViewWeights());
		// layout listener
		paramExprListCompo.addListener(SWT.Resize, new Listener() {

			// Fires on every resize of the list side, so the saved weights follow each sash drag.
			@Override
			public void handleEvent(Event event) {
				// Listener is added after weights is set
				if (hasPreferences()) {
					getPreferences().setParamExprEditorWeights(sashForm.getWeights());
				}
			}

		});

		// Applied without notification, so the stored preference is not rewritten and the toolbar
		// is not refreshed during construction.
		boolean sorted = (hasPreferences()) ? getPreferences().areParamExprSorted() : false;
		setParamExprsSorted(sorted, false);

		return composite;
	}

	/**
	 * Only a single selected item is loaded into the form; an empty or multiple selection clears
	 * currentParamExprDef and disables the fields, while the list actions still read the full
	 * selection through getSelectedParamExprs.
	 */
	protected void onParamExprSelectionChanged(IStructuredSelection selection) {
		if (selection.isEmpty() || selection.size() != 1) {
			currentParamExprDef = null;
		} else {
			currentParamExprDef = (DSQLParamExprDefinition) selection.getFirstElement();
		}

		updateParamExprDef(currentParamExprDef);
		updateToolbars();
	}

	public Control getControl() {
		return composite;
	}

	/**
	 * Returns the stored weights, which must hold one value per sash child, two here.
	 */
	protected int[] getParamExprViewWeights() {
		return hasPreferences() ? getPreferences().getParamExprEditorWeights() : DEFAULT_SASHFORM_WEIGHTS;
	}

	protected SashForm getSashForm() {
		return sashForm;
	}

	protected Composite getParamExprListCompo() {
		return paramExprListCompo;
	}

	protected Composite getParamExprDefCompo() {
		return paramExprDefCompo;
	}

	protected TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * The same style provider goes into both the source viewer configuration and the viewer
	 * itself, so the content highlighting uses one set of styles.
	 */
	protected DocViewer createParamExprContentViewer() {
		DocViewer viewer = new DocViewer();
		DsqlViewerStyleProvider styleProvider = new DsqlViewerStyleProvider();
		DocSourceViewerConfiguration sourceViewerConfiguration = new DsqlParamExprSourceViewerConfiguration(
			this, styleProvider);
		viewer.setConfiguration(sourceViewerConfiguration);
		VerticalRulerConfigurer verticalRulerConfigurer = new DsqlExprVerticalRulerConfigurer(
			getDsqlParamExprAnnotations(), true);
		viewer.setVerticalRulerConfigurer(verticalRulerConfigurer);
		viewer.setStyleProvider(styleProvider);
		viewer.setEditable(false);
		return viewer;
	}

	/**
	 * Overrides the script creation so each content edit in the viewer is forwarded as an
	 * operation through ParamExprContentEditListener.
	 */
	@Override
	protected DsqlScript createParamExprScript() {
		DsqlScript script = super.createParamExprScript();
		// Edit listener
		paramExprContentEditListener = new ParamExprContentEditListener();
		script.addDocContentModifyListener(paramExprContentEditListener);
		return script;
	}

	/**
	 * Actions are added in this order, which is the order they appear in the list toolbar.
	 */
	protected void fillParamExprListToolbar(ToolBarManager toolbarManager) {
		toolbarManager.add(new AddParameterizedExprAction(this));
		toolbarManager.add(new DeleteParameterizedExprAction(this));
		toolbarManager.add(new SortParamExprAction(this));
		toolbarManager.add(new CopyParameterizedExprAction(this, getClipboardProvider()));
		toolbarManager.add(new PasteParameterizedExprAction(this, getClipboardProvider()));
	}

	/**
	 * Re-evaluates the enabled state of the toolbar actions; does nothing when no toolbar was
	 * built, since the manager is then null.
	 */
	protected void updateToolbars() {
		if (!getConfig().isWithParamExprListToolbar()) {
			return;
		}
		ThreadUtils.runSyncOrAsync(new Runnable() {

			@Override
			public void run() {
				UpdatableAction.updateActions(paramExprListToolbarMgr);
			}
		});
	}

	/**
	 * Offers a rename action only when the caret sits on a parameter name; blank text or any other
	 * token leaves the menu empty.
	 */
	protected void fillParametersPopupMenu(IMenuManager manager) {
		// Get selection
		String paramsText = paramExprParamsText.getText();
		if (paramsText.trim().isEmpty()) {
			return;
		}
		Point selection = paramExprParamsText.getSelection();
		String selectedParameter = getSelectedParameter(paramsText, selection);
		if (selectedParameter != null) {
			RenameParameterAction action = new RenameParameterAction(this,
				getCurrentParamExprDefinition(), selectedParameter);
			manager.add(action);
		}
	}

	/**
	 * Each call makes a fresh script with its own lexer tied to the current map services.
	 */
	protected DsqlScript createParameterScript(FragmentLexerImpl.Mode mode) {
		DsqlScript script = new DsqlScript();
		script.setLexer(new FragmentLexerImpl(getDsqlMapServices(), mode));
		return script;
	}

	/**
	 * Re-tokenizes the whole parameters text on each call and looks up the token at the selection
	 * start only, so a selection spanning several names still yields the single name at its
	 * beginning, or null.
	 */
	protected String getSelectedParameter(String parameters, Point selection) {
		if (parametersScript == null) {
			parametersScript = createParameterScript(FragmentLexerImpl.Mode.LEXER);
			// The lexer is kept so setDsqlMapServices can update it later.
			parametersLexer = (FragmentLexerImpl) (Object) parametersScript.getDsqlLexer();
		}
		parametersScript.set(parameters);
		DocToken token = parametersScript.getTokenAtOffset(selection.x);
		// Token type 2: parameter identifier
		return ((token != null) && (token.getType() == 2)) ? token
			.getImage() : null;
	}

	public boolean hasCurrentParamExprDefinition() {
		if (currentParamExprDef != null)
			return true;
		return false;
	}

	public DSQLParamExprDefinition getCurrentParamExprDefinition() {
		return currentParamExprDef;
	}

	@Override
	public String getCurrentParamExprName() {
		return (currentParamExprDef != null) ? currentParamExprDef.getName() : null;
	}

	@Override
	public boolean hasSelectedParamExprs() {
		// Returns false before createControl has built the tree.
		return (treeViewer != null) ? !treeViewer.getStructuredSelection().isEmpty() : false;
	}

	/**
	 * Copies the tree selection into an array of the same size in selection order; the index
	 * starts at -1 and is incremented before each store, so the first element lands at 0. An empty
	 * selection gives an empty array.
	 */
	@Override
	public DSQLParamExprDefinition[] getSelectedParamExprs() {
		ITreeSelection selection = treeViewer.getStructuredSelection();
		DSQLParamExprDefinition[] selectedParamExprs = new DSQLParamExprDefinition[selection.size()];
		Iterator<?> iter = selection.iterator();
		int index = -1;
		while (iter.hasNext()) {
			index++;
			selectedParamExprs[index] = (DSQLParamExprDefinition) iter.next();
		}
		return selectedParamExprs;
	}

	@Override
	public boolean areParamExprsSorted() {
		if ((treeViewer != null) && (treeViewer.getComparator() != null))
			return true;
		return false;
	}

	/**
	 * Accepts any text by always returning null.
	 */
	protected IInputValidator getDefaultInputValidator() {
		return new IInputValidator() {
			@Override
			public String isValid(String newText) {
				return null;
			}
		};
	}

	/**
	 * Compares the parsed lists position by position after trimming; blank text counts as null.
	 * For example "a, b" against "a,b" gives false, "a, b" against "b, a" gives true because order
	 * matters, and "a" against "A" gives true because the comparison is case-sensitive.
	 */
	protected boolean parametersHaveChanged(String oldValue, String newValue) {
		String[] oldParams = getParameters(oldValue);
		String[] newParams = getParameters(newValue);
		if ((oldParams == null) && (newParams == null)) {
			return false;
		} else if ((oldParams == null) || (newParams == null) || (oldParams.length != newParams.length)) {
			return true;
		} else {
			for (int i = 0; i < oldParams.length; i++) {
				if (!oldParams[i].trim().equals(newParams[i].trim())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns null rather than an empty array for blank input; otherwise each comma-separated part
	 * is trimmed, so " x , y " gives the two names x and y.
	 */
	protected String[] getParameters(String value) {
		String[] parameters = null;
		String paramsValue = value.trim();
		if (!paramsValue.isEmpty()) {
			String[] params = paramsValue.split(",");
			parameters = new String[params.length];
			for (int i = 0; i < params.length; i++) {
				parameters[i] = params[i].trim();
			}
			return parameters;
		}
		return null;
	}

	/**
	 * Listeners are removed from the old services before the swap and added to the new ones
	 * afterwards, so operations on a previous map no longer reach this editor. In read-only mode
	 * they are never attached. The tree viewer must already exist.
	 */
	@Override
	public void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
		// Remove listener
		if (!isReadOnly()) {
			getDsqlParamExprOperations().removeOperationListener(getOperationListener());
			removeNotificationListener(getNotificationListener());
		}

		super.setDsqlMapServices(dsqlMapServices);

		// The lexer only exists once a parameters context menu has been shown.
		if (parametersLexer != null) {
			parametersLexer.setDsqlMapServices(dsqlMapServices);
		}

		if (dsqlMapServices != null) {
			getTreeViewer().setInput(dsqlMapServices.getDsqlMap());
			getDsqlParamExprAnnotations().setDsqlMapServices(dsqlMapServices);
			// The stack top is recomputed because the new map may hold no definitions, which
			// switches to the add label.
			updateParameterizedExprStackLayoutTopControl();
			if (!isReadOnly()) {
				// Add listener
				getDsqlParamExprOperations().addOperationListener(getOperationListener());
				addNotificationListener(getNotificationListener());
			}
		} else {
			getTreeViewer().setInput(null);
			getDsqlParamExprAnnotations().setDsqlMapServices(null);
			updateParameterizedExprStackLayoutTopControl();
		}

		updateToolbars();
	}

	/**
	 * The tree is refreshed first so added or renamed definitions are present before they are
	 * selected or revealed. Names the map no longer holds, such as deleted ones, are skipped, and
	 * the stack top is recomputed in case the list became empty.
	 */
	protected void updateOnOperationExecuted(ParameterizedExprOperation operation,
		OperationEventType eventType) {
		DSQLMap dsqlMap = getCurrentDsqlMap();
		if (dsqlMap != null) {
			// Refresh JFace tree viewer data model
			treeViewer.refresh();
			if (operation.isMultiParamExprs(eventType)) {
				String[] paramExprNames = operation.getParamExprNames(eventType);
				List<DSQLParamExprDefinition> paramExprDefs = new ArrayList<DSQLParamExprDefinition>();
				for (String paramExprName : paramExprNames) {
					DSQLParamExprDefinition paramExprDef = dsqlMap
						.getParameterizedExprDefinition(paramExprName);
					if (paramExprDef != null)
						paramExprDefs.add(paramExprDef);
				}
				updateMultiParamExprs(paramExprDefs, operation, eventType);
			} else {
				String paramExprName = operation.getParamExprName(eventType);
				if (paramExprName != null) {
					DSQLParamExprDefinition paramExprDef = dsqlMap
						.getParameterizedExprDefinition(paramExprName);
					if (paramExprDef != null)
						updateSingleParamExpr(paramExprDef, operation, eventType);
				}
			}
			updateParameterizedExprStackLayoutTopControl();
		}

	}

	/**
	 * If the operation asks for focus and the current definition is not among those affected, the
	 * first affected one is selected, which reloads the form through the selection listener.
	 * Otherwise the form is reloaded only when a refresh is asked for and the current definition
	 * was affected. A focus selection inside the script is applied only when it targets the
	 * current definition.
	 */
	protected void updateMultiParamExprs(List<DSQLParamExprDefinition> paramExprDefs,
		ParameterizedExprOperation operation, OperationEventType eventType) {
		boolean currentIsImpacted = paramExprDefs.contains(currentParamExprDef);
		if (operation.needFocus(eventType) && !currentIsImpacted) {
			DSQLParamExprDefinition paramExprDef = (!paramExprDefs.isEmpty()) ? paramExprDefs
				.get(0) : null;
			if (paramExprDef != null) {
				treeViewer.setSelection(new StructuredSelection(paramExprDef));
				treeViewer.reveal(paramExprDef);
			}
		} else if (operation.needRefresh(eventType) && currentIsImpacted) {
			updateParamExprDef(currentParamExprDef);
		}
		if (operation.needFocus(eventType) && (operation.getFocusSelection(eventType) != null)
			&& isFocusOnCurrentParamExpr(operation, eventType)) {
			updateParamExprScript(currentParamExprDef, operation.getFocusSelection(eventType));
		}
	}

	/**
	 * Names are compared in lower case, so a focus on "Total" matches a current definition named
	 * "total".
	 */
	protected boolean isFocusOnCurrentParamExpr(ParameterizedExprOperation operation,
		OperationEventType eventType) {
		String focusParamExpr = operation.getFocusParamExpr(eventType);
		if ((focusParamExpr != null) && (currentParamExprDef != null)
			&& focusParamExpr.toLowerCase().equals(currentParamExprDef.getName().toLowerCase()))
			return true;
		return false;
	}

	/**
	 * Selecting a different definition reloads the form through the selection listener, so no
	 * explicit reload is needed in that branch. The focus selection is then applied to the script
	 * whenever the operation provides one.
	 */
	protected void updateSingleParamExpr(DSQLParamExprDefinition paramExprDef,
		ParameterizedExprOperation operation, OperationEventType eventType) {
		if (operation.needFocus(eventType) && (currentParamExprDef != paramExprDef)) {
			treeViewer.setSelection(new StructuredSelection(paramExprDef));
			treeViewer.reveal(paramExprDef);
		} else if (operation.needRefresh(eventType) && (currentParamExprDef == paramExprDef)) {
			updateParamExprDef(paramExprDef);
		}
		if (operation.needFocus(eventType) && (operation.getFocusSelection(eventType) != null)) {
			updateParamExprScript(paramExprDef, operation.getFocusSelection(eventType));
		}
	}

	/**
	 * Filters out every operation that is not a ParameterizedExprOperation.
	 */
	protected DsqlOperations.DsqlOperationListener getOperationListener() {
		if (operationListener == null) {
			operationListener = new DsqlOperations.DsqlOperationListener() {

				@Override
				public void onOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
					if (operation instanceof ParameterizedExprOperation) {
						updateOnOperationExecuted((ParameterizedExprOperation) operation, eventType);
					}
				}
			};
		}
		return operationListener;
	}

	/**
	 * Reacts only to the three parameterized-expression model generation events and defers the
	 * annotation update through the post executor. The current name is read when the task runs,
	 * not when the event arrives, so a selection change in between is honoured.
	 */
	protected DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener getNotificationListener() {
		if (notificationListener == null) {
			notificationListener = new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

				@Override
				public void onDsqlMapUpdateNotificationEvent(
					DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
					if ((event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODEL_GEN_OK_EVENT)
						|| (event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODEL_GEN_FAILED_EVENT)
						|| (event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODELS_GENERATED_EVENT)) {
						// Update annotations for current param. expr.
						postExecutorService.execute(new Runnable() {

							@Override
							public void run() {
								String paramExprName = getCurrentParamExprName();
								if (paramExprName != null) {
									annotations.updateAnnotations(paramExprName);
								} else {
									annotations.clearAllAnnotations();
								}
							}
						});
					}
				}
			};
		}
		return notificationListener;
	}

	/**
	 * Returns null while no map services are set.
	 */
	public DSQLMap getCurrentDsqlMap() {
		DsqlMapServices dsqlMapServices = getDsqlMapServices();
		return (dsqlMapServices != null) ? dsqlMapServices.getDsqlMap() : null;
	}

	@Override
	public DocViewer getParamExprContentViewer() {
		return paramExprContentViewer;
	}

	@Override
	public TreeViewer getParamExprTreeViewer() {
		return treeViewer;
	}

	@Override
	public DsqlParamExprAnnotations getDsqlParamExprAnnotations() {
		return annotations;
	}

	@Override
	public DsqlContentAssistProposals getParamExprContentAssistProposals() {
		return contentAssistProposals;
	}

	@Override
	public DSQLParamExprDefinition getCurrentParamExprDef() {
		return currentParamExprDef;
	}

	/**
	 * Validators are turned off before the fields are filled and turned back on only when a
	 * definition is loaded, so the text changes made here happen while they are inactive. With
	 * null, all fields are cleared, made read-only and the annotations removed.
	 */
	protected void updateParamExprDef(DSQLParamExprDefinition paramExprDef) {
		setActive(nameTextValidator, false);
		setActive(descTextValidator, false);
		setActive(paramsTextValidator, false);
		if (paramExprDef != null) {
			setText(paramExprNameText, paramExprDef.getName());
			setText(paramExprDescText, adaptValue(paramExprDef.getDescription()));
		} else {
			setText(paramExprNameText, EMPTY_TEXT);
			setText(paramExprDescText, EMPTY_TEXT);
		}
		updateParameters(paramExprDef);
		updateParamExprScript(paramExprDef);
		// The same flag drives the editability of every field and the content viewer and the
		// activity of each validator.
		boolean editable = (paramExprDef != null) ? true : false;
		setEditable(paramExprNameText, editable);
		setActive(nameTextValidator, editable);
		setEditable(paramExprDescText, editable);
		setActive(descTextValidator, editable);
		setEditable(paramExprParamsText, editable);
		setActive(paramsTextValidator, editable);
		paramExprContentViewer.setEditable(editable);
		if (paramExprDef != null) {
			annotations.updateAnnotations(paramExprDef.getName());
		} else {
			annotations.clearAllAnnotations();
		}
	}

	protected void setActive(TextValidator textValidator, boolean active) {
		if (textValidator != null) {
			textValidator.setActive(active);
		}
	}

	protected void setText(Text text, String value) {
		if (text != null) {
			text.setText(value);
		}
	}

	protected void setEditable(Text text, boolean editable) {
		if (text != null) {
			text.setEditable(editable);
		}
	}

	public void updateParamExprScript(DSQLParamExprDefinition paramExprDef) {
		updateParamExprScript(paramExprDef, null);
	}

	/**
	 * A null definition or null content leaves an empty script. The document selection is applied
	 * only for a non-null definition, after the new content is set.
	 */
	public void updateParamExprScript(DSQLParamExprDefinition paramExprDef, DocSelection docSelection) {
		if (paramExprDef == null) {
			getParamExprScript().setScript("");
		} else {
			String content = paramExprDef.getContent();
			if (content != null) {
				getParamExprScript().setScript(content);
			} else {
				getParamExprScript().setScript("");
			}
			if (docSelection != null) {
				paramExprContentViewer.refreshAndSelect(docSelection);
			}
		}
	}

	/**
	 * Turns a null value into empty text and trims any other value.
	 */
	protected String adaptValue(String value) {
		if (value == null) {
			return EMPTY_TEXT;
		}
		return value.trim();
	}

	/**
	 * The parameters field always exists, so it is written directly without the null-safe helper.
	 */
	protected void updateParameters(DSQLParamExprDefinition paramExprDef) {
		if (paramExprDef != null) {
			paramExprParamsText.setText(paramExprDef.getParametersAsString());
		} else {
			paramExprParamsText.setText(EMPTY_TEXT);
		}
	}

	/**
	 * The stack top is recomputed because the list may have become empty or non-empty.
	 */
	@Override
	public void refresh() {
		treeViewer.refresh();
		// Update the current filteredTree
		updateParameterizedExprStackLayoutTopControl();
	}

	@Override
	public void refresh(DSQLParamExprDefinition paramExprDef) {
		treeViewer.refresh(paramExprDef);
	}

	/**
	 * Swaps horizontal and vertical orientation and saves the result; -1 marks no change, so any
	 * other orientation is left as it is.
	 */
	public void switchLayout() {
		int newLayout = -1;
		switch (sashForm.getOrientation()) {
		case SWT.HORIZONTAL:
			newLayout = SWT.VERTICAL;
			break;
		case SWT.VERTICAL:
			newLayout = SWT.HORIZONTAL;
			break;
		default:
			break;
		}
		if (newLayout >= 0) {
			sashForm.setOrientation(newLayout);
			if (hasPreferences()) {
				getPreferences().setParamExprEditorLayout(newLayout);
			}
		}
	}

	public void setFocus() {
		sashForm.setFocus();
	}

	/**
	 * The menu is emptied before each show and refilled by the listener, so its actions are always
	 * created against the current state.
	 */
	protected void configurePopupMenu(Control control, IMenuListener menuListener) {
		MenuManager mgr = new MenuManager();
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(menuListener);
		Menu menu = mgr.createContextMenu(control);
		control.setMenu(menu);
	}

	/**
	 * Full set of list actions for the tree's context menu; sorting is offered only on the
	 * toolbar.
	 */
	protected void fillPopupMenu(IMenuManager manager) {
		manager.add(new AddParameterizedExprAction(this));
		manager.add(new DeleteParameterizedExprAction(this));
		manager.add(new CopyParameterizedExprAction(this, clipboardProvider));
		manager.add(new PasteParameterizedExprAction(this, clipboardProvider));
	}

	/**
	 * Only add and paste apply while the list is empty.
	 */
	protected void fillPopupMenuLabel(IMenuManager manager) {
		manager.add(new AddParameterizedExprAction(this));
		manager.add(new PasteParameterizedExprAction(this, clipboardProvider));
	}

	/**
	 * Lazily creates the single comparator shared by every sort toggle.
	 */
	protected ViewerComparator getParamExprComparator() {
		if (paramExprComparator == null) {
			paramExprComparator = new ViewerComparator();
		}
		return paramExprComparator;
	}

	@Override
	public void setParamExprsSorted(boolean sorted) {
		setParamExprsSorted(sorted, true);
	}

	/**
	 * notify is false only during createControl; user-driven toggles also save the preference and
	 * refresh the toolbar.
	 */
	protected void setParamExprsSorted(boolean sorted, boolean notify) {
		if (sorted) {
			treeViewer.setComparator(getParamExprComparator());
		} else {
			treeViewer.setComparator(null);
		}
		if (notify) {
			if (hasPreferences())
				getPreferences().setParamExprsSorted(sorted);

			updateToolbars();
		}
	}

	/**
	 * Shows the tree when there is no map or the map holds at least one definition, and the add
	 * label when the map holds none. layout() must run after changing topControl for the switch to
	 * become visible.
	 */
	protected void updateParameterizedExprStackLayoutTopControl() {
		if (getCurrentDsqlMap() != null) {
			if (getCurrentDsqlMap().getAllParameterizedExprNames() != null
				&& getCurrentDsqlMap().getAllParameterizedExprNames().length > 0) {
				treeContentStackLayout.topControl = filteredTree;
			} else {
				treeContentStackLayout.topControl = addParamLabelCompo;
			}
		} else {
			treeContentStackLayout.topControl = filteredTree;
		}
		stackOptions.layout();
		// Update toolbar (enabled or disabled items)
		updateToolbars();
	}

	/**
	 * Detaches listeners the same way setDsqlMapServices attached them, then releases annotations,
	 * content assist, validators and the content viewer before the parent class is disposed. The
	 * optional name and description validators are only disposed when their text field was built
	 * and is still alive.
	 */
	@Override
	public void dispose() {
		if (!isReadOnly()) {
			getDsqlParamExprOperations().removeOperationListener(getOperationListener());
			removeNotificationListener(getNotificationListener());
		}

		annotations.dispose();
		contentAssistProposals.dispose();
		if ((paramExprNameText != null) && !paramExprNameText.isDisposed()) {
			nameTextValidator.dispose();
		}

		if ((paramExprDescText != null) && !paramExprDescText.isDisposed()) {
			descTextValidator.dispose();
		}

		if (!paramExprParamsText.isDisposed()) {
			paramsTextValidator.dispose();
		}

		paramExprContentViewer.dispose();
		super.dispose();
	}

	// Private class

	private class ParamExprContentEditListener extends DocContentModifyAdapter {

		/**
		 * Forwards each document edit as an operation keyed by the current definition's name, with
		 * the start offset, the replaced length and the inserted text.
		 */
		public void modified(DocContent dsqlScript, int start, int replaceLength, String newText) {
			getDsqlParamExprOperations().modifyParameterizedExprContent(getCurrentParamExprName(),
				start, replaceLength, newText);
		}
	}
}
