/*
 * Builds and runs an SWT view for editing the parameterized DSQL expressions of a map. A
 * filterable tree lists the definitions, and a form beside it shows the name, description,
 * parameter list and a syntax-highlighted content viewer. When exactly one tree item is selected,
 * that definition becomes current: the form loads it and becomes editable. Edits go through text
 * validators and a document listener into the parameterized-expression operations. Operation
 * events and map update notifications come back through listeners registered in
 * setDsqlMapEditorApi; these refresh the tree, move the selection or redraw annotations. init must
 * run before createControl, and createControl before setDsqlMapEditorApi, because each one uses
 * fields that the previous one sets.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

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
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.content.DsqlContentAssistProposals;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlExprVerticalRulerConfigurer;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlViewerStyleProvider;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.doc.DsqlConstants;
import org.talend.transform.dsql.map.services.doc.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParamExprServicesImpl;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprCompletionProposalProvider;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;
import org.talend.transform.dsql.map.services.paramexprs.operations.ParameterizedExprOperation;

/**
 * Adds the widgets to the inherited parameterized-expression services. The superclass supplies the
 * operations, the content script, createDsqlScript, the read-only flag and the registration of
 * notification listeners that this view calls.
 */
public class DsqlParamExprEditor extends DsqlParamExprServicesImpl
        implements DsqlParamExprEditorApi {

    /**
     * Written into the form fields and the content script whenever there is no current definition
     * or the stored value is null.
     */
    private final static String EMPTY_TEXT = ""; //$NON-NLS-1$

    private Composite composite;

    private SashForm sashForm;

    private ToolBarManager paramExprListToolbarMgr;

    private FilteredTree filteredTree;

    /**
     * Viewer taken from filteredTree. Most methods here use it without a null check, so they need
     * createControl to have run first.
     */
    private TreeViewer treeViewer;

    private Text paramExprNameText;

    private TextValidator nameTextValidator;

    private Text paramExprDescText;

    private TextValidator descTextValidator;

    private Text paramExprParamsText;

    /**
     * Created on first use by getSelectedParameter and reused after that. The lexer is kept so
     * that setDsqlMapServices can hand new services to it.
     */
    private DsqlScript parametersScript;

    private FragmentLexerImpl parametersLexer;

    private TextValidator paramsTextValidator;

    private DocViewer paramExprContentViewer;

    /**
     * Set only by the tree selection listener: the single selected definition, or null when
     * nothing or several items are selected. The name, description, parameter and content
     * listeners all act on this definition's name.
     */
    private DSQLParamExprDefinition currentParamExprDef;

    /**
     * Created lazily and reused each time sorting is switched back on.
     */
    private ViewerComparator paramExprComparator;

    private DsqlParamExprAnnotations annotations;

    private DsqlContentAssistProposals contentAssistProposals;

    /**
     * Assigned inside createParamExprScript when the listener is attached to the script.
     */
    private DocContentModifyListener paramExprContentEditListener;

    /**
     * Created lazily so that the same instance is added and later removed in setDsqlMapEditorApi
     * and dispose.
     */
    private DsqlOperations.DsqlOperationListener operationListener;

    private DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener notificationListener;

    private DsqlParamExprEditorPreferences preferences;

    /**
     * The notification listener hands its annotation updates to this executor instead of running
     * them inside the listener callback.
     */
    private PostExecutorService postExecutorService;

    private ParamExprViewKeyBindingsConfigurer paramExprViewKeyBindingsConfigurer;

    /**
     * Swaps between filteredTree and addParamLabelCompo inside stackOptions; only topControl is
     * visible.
     */
    private StackLayout treeContentStackLayout;
    private Composite stackOptions;
    private Composite addParamLabelCompo;

    /**
     * Creates the helpers that createControl and the listeners use. It must run before
     * createControl, because createParamExprContentViewer and the annotation setup read these
     * fields.
     */
    @Override
    public void init() {
        super.init();
        annotations = new DsqlParamExprAnnotations(this);
        contentAssistProposals = new ParamExprContentAssistProposals(this, 500);
        preferences = new DsqlParamExprEditorPreferencesImpl();
        postExecutorService = new PostExecutorService();
    }

    /**
     * Returns a completion provider bound to this editor; it is protected so a subclass can supply
     * another one.
     */
    protected ParamExprCompletionProposalProvider createCompletionProposalProvider() {
        return new ParamExprCompletionProposalProvider(this);
    }

    /**
     * Builds the whole widget tree under parent and returns its root composite. The sash
     * orientation and weights come from the preferences, and each resize of the list pane writes
     * the weights back. It ends by applying the saved sort state without notifying, so startup
     * does not rewrite the preference.
     */
    public Control createControl(Composite parent) {

        composite = new Composite(parent, SWT.NONE);
        GridLayout noMarginLayout = new GridLayout();
        noMarginLayout.marginHeight = 0;
        noMarginLayout.marginWidth = 0;
        composite.setLayout(noMarginLayout);

        // The orientation read here is the same value that switchLayout flips and saves.
        sashForm = new SashForm(composite, getPreferences().getParamExprViewLayout());
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Parameterized Expression List Composite

        Composite paramExprListCompo = new Composite(sashForm, SWT.NONE);
        paramExprListCompo.setLayout(new GridLayout());

        // Parameterized Expression List Toolbar

        Composite paramExprListTopCompo = new Composite(paramExprListCompo, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        paramExprListTopCompo.setLayout(layout);
        paramExprListTopCompo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        // ToolbarBuilder calls fillParamExprListToolbar back to populate the toolbar. The returned
        // manager is kept so that updateToolbars can re-evaluate its actions.
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
            @Override
            public void fillToolBar(ToolBarManager toolbarManager) {
                fillParamExprListToolbar(toolbarManager);
            }
        }, SWT.DEFAULT);
        paramExprListToolbarMgr = toolbarBuilder.createToolBarManager(paramExprListTopCompo);

        // Parameterized Expressions Tree Viewer

        stackOptions = new Composite(paramExprListCompo, SWT.NONE);
        stackOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        stackOptions.setLayout(treeContentStackLayout = new StackLayout());

        // Hint shown in place of the tree when the attached map has no definitions. Its own popup
        // menu offers only add and paste.
        addParamLabelCompo = new Composite(stackOptions, SWT.BORDER);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        addParamLabelCompo.setLayout(layout);
        Label labelAddParamAction = new Label(addParamLabelCompo, SWT.WRAP);
        labelAddParamAction.setText(Messages.getMessage("DsqlParamExprEditor.addLabel")); //$NON-NLS-1$
        labelAddParamAction.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        labelAddParamAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // PatternFilter adds a filter text box over the tree. SWT.MULTI allows several items to be
        // selected; getSelectedParamExprs returns all of them.
        filteredTree = new FilteredTree(stackOptions, SWT.MULTI | SWT.BORDER,
                new PatternFilter(), true, true);

        treeViewer = filteredTree.getViewer();

        treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer.setContentProvider(new DsqlParamExprTreeContentProvider());
        treeViewer.setLabelProvider(new DsqlParamExprTreeLabelProvider(this));
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = event.getStructuredSelection();
                // Only a single selection makes a definition current. Selecting two items clears
                // the form and makes it read-only, exactly as an empty selection does.
                if (!selection.isEmpty() && selection.size() == 1) {
                    currentParamExprDef = (DSQLParamExprDefinition) selection.getFirstElement();
                } else {
                    currentParamExprDef = null;
                }
                // The form is reloaded first, and then the toolbar actions re-evaluate their state
                // against the new current definition.
                updateParamExprDef(currentParamExprDef);
                updateToolbars();
                // Stores the selection in the map editor's view info. setDsqlMapEditorApi reads it
                // back to restore the selection when an editor is attached again.
                if (hasDsqlMapEditorApi()) {
                    getDsqlMapEditorApi().getDsqlParamExprDefViewInfo()
                            .setSelection(selection);
                }
            }
        });
        configurePopupMenu(treeViewer.getControl(), new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillPopupMenu(manager);
            }
        });
        configurePopupMenu(labelAddParamAction, new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillPopupMenuLabel(manager);
            }
        });
        // Adds error rendering and per-item tooltips to the tree. ToolTip.RECREATE rebuilds the
        // tooltip for each item.
        new ParamExprTreeErrorRenderer(this).setup(treeViewer);
        ColumnViewerToolTipSupport.enableFor(treeViewer, ToolTip.RECREATE);

        // The tree is shown by default; updateParameterizedExprStackLayoutTopControl may switch to
        // the hint once a map is attached.
        treeContentStackLayout.topControl = filteredTree;

        // A single drag-and-drop configuration serves both the tree, set up here, and the content
        // viewer's drop target, set up further down.
        DsqlParamExprViewerDnDConfig paramExprViewerDnDConfig = new DsqlParamExprViewerDnDConfig(
                this);
        paramExprViewerDnDConfig.configureDnD(treeViewer);

        // Parameterized Expression Definition Composite

        Composite paramExprDefCompo = new Composite(sashForm, SWT.NONE);
        layout = new GridLayout(2, false);
        layout.horizontalSpacing = 10;
        paramExprDefCompo.setLayout(layout);

        Label paramExprNameLabel = new Label(paramExprDefCompo, SWT.NONE);
        paramExprNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        paramExprNameLabel.setText(Messages.getMessage("DsqlParamExprEditor.edit.name.label")); //$NON-NLS-1$

        paramExprNameText = new Text(paramExprDefCompo, SWT.SINGLE | SWT.BORDER);
        paramExprNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Starts read-only; updateParamExprDef makes it editable once a definition is current.
        paramExprNameText.setEditable(false);

        // Checks the trimmed name in order: empty, name syntax, clash with another definition in
        // the map, DSQL keyword, known function. It returns the message of the first failing
        // check, or null when the name is valid.
        IInputValidator nameValidator = new IInputValidator() {
            @Override
            public String isValid(String newName) {
                String name = newName.trim();
                if (name.isEmpty()) {
                    return Messages.getMessage("DsqlParamExprEditor.edit.name.error1"); //$NON-NLS-1$
                }
                if (!ParamExprUtils.isNameValid(name)) {
                    return Messages.getMessage("DsqlParamExprEditor.edit.name.error2"); //$NON-NLS-1$
                }
                // The clash test compares by identity. Renaming A to the name of an existing B
                // finds B, which is not the current definition, so it gives error3. Leaving A's
                // own name finds A itself and passes.
                if (getCurrentDsqlMap().hasParameterizedExprDefinition(name) &&
                        getCurrentDsqlMap().getParameterizedExprDefinition(name) != currentParamExprDef) {
                    return Messages.getMessage("DsqlParamExprEditor.edit.name.error3", name); //$NON-NLS-1$
                }
                if (DsqlConstants.isDsqlKeyword(name)) {
                    return Messages.getMessage("DsqlParamExprEditor.edit.name.error4", name); //$NON-NLS-1$
                }
                if (getDsqlMapEditorApi().getDsqlFunctions().isFunction(name)) {
                    return Messages.getMessage("DsqlParamExprEditor.edit.name.error5", name); //$NON-NLS-1$
                }
                return null;
            }
        };

        IValueChangeListener nameChangeListener = new IValueChangeListener() {
            @Override
            public void onValueChange(String oldValue, String newValue) {
                // The rename is sent as an operation with the old and new text. The operation
                // listener then refreshes the tree from the resulting event.
                getDsqlParamExprOperations().changeParameterizedExprName(oldValue, newValue);
            }
        };

        nameTextValidator = new TextValidator(paramExprNameText, SWT.TOP | SWT.LEFT, nameValidator,
                nameChangeListener, DsqlMapEditorActivator
                        .getImage("org.talend.transform.dsql.map.editor.images.overlay.error")); //$NON-NLS-1$
        // Starts inactive, matching the read-only field; updateParamExprDef switches it on and off
        // together with editability.
        nameTextValidator.setActive(false);

        Label paramExprDescLabel = new Label(paramExprDefCompo, SWT.NONE);
        paramExprDescLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        paramExprDescLabel
                .setText(Messages.getMessage("DsqlParamExprEditor.edit.description.label")); //$NON-NLS-1$

        paramExprDescText = new Text(paramExprDefCompo, SWT.MULTI | SWT.BORDER);
        paramExprDescText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        paramExprDescText.setEditable(false);

        IValueChangeListener descriptionChangeListener = new IValueChangeListener() {
            @Override
            public void onValueChange(String oldValue, String newValue) {
                getDsqlParamExprOperations().setParameterizedExprDescription(
                        getCurrentParamExprName(),
                        newValue);
            }
        };

        // The description accepts any text, because the default validator always returns null.
        descTextValidator = new TextValidator(paramExprDescText, SWT.TOP | SWT.LEFT,
                getDefaultInputValidator(), descriptionChangeListener,
                DsqlMapEditorActivator
                        .getImage("org.talend.transform.dsql.map.editor.images.overlay.error")); //$NON-NLS-1$
        descTextValidator.setActive(false);

        Label paramExprParamsLabel = new Label(paramExprDefCompo, SWT.NONE);
        paramExprParamsLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        paramExprParamsLabel
                .setText(Messages.getMessage("DsqlParamExprEditor.edit.parameters.label")); //$NON-NLS-1$
        paramExprParamsLabel
                .setToolTipText(Messages.getMessage("DsqlParamExprEditor.edit.parameters.tooltip")); //$NON-NLS-1$

        paramExprParamsText = new Text(paramExprDefCompo, SWT.SINGLE | SWT.BORDER);
        paramExprParamsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        paramExprParamsText.setEditable(false);

        // Blank text is valid and means no parameters. Otherwise each comma-separated item is
        // checked for emptiness, syntax, case-insensitive duplicates and DSQL keywords. "a,,b"
        // fails on the empty middle item. "a," passes as just "a", because String.split drops
        // trailing empty strings.
        IInputValidator paramsValidator = new IInputValidator() {
            @Override
            public String isValid(String newParams) {
                String params = newParams.trim();
                if (!params.isEmpty()) {
                    Set<String> definedParams = new HashSet<String>();
                    for (String param : params.split(",")) { //$NON-NLS-1$
                        String paramName = param.trim();
                        if (paramName.isEmpty()) {
                            return Messages
                                    .getMessage("DsqlParamExprEditor.edit.parameters.error1"); //$NON-NLS-1$
                        }
                        if (!ParamExprUtils.isNameValid(paramName)) {
                            return Messages.getMessage(
                                    "DsqlParamExprEditor.edit.parameters.error2", paramName); //$NON-NLS-1$
                        }
                        // Duplicates are detected on lowercased names. For "a, B, b", the first
                        // two items pass and store "a" and "b"; the third matches "b", so error3
                        // names "b".
                        if (definedParams.contains(paramName.toLowerCase())) {
                            return Messages.getMessage(
                                    "DsqlParamExprEditor.edit.parameters.error3", paramName); //$NON-NLS-1$
                        }
                        if (DsqlConstants.isDsqlKeyword(paramName)) {
                            return Messages.getMessage(
                                    "DsqlParamExprEditor.edit.parameters.error4", paramName); //$NON-NLS-1$
                        }
                        // A name is recorded only after it has passed every check for its item.
                        definedParams.add(paramName.toLowerCase());
                    }
                }
                return null;
            }
        };

        IValueChangeListener paramsChangeListener = new IValueChangeListener() {
            @Override
            public void onValueChange(String oldValue, String newValue) {
                // Only a real change in the trimmed list sends an operation. Changing "a,b" to "a,
                // b" yields the same two items and sends nothing.
                if (parametersHaveChanged(oldValue, newValue)) {
                    getDsqlParamExprOperations().setParameterizedExprParams(
                            getCurrentParamExprName(),
                            getParameters(newValue));
                }
            }
        };

        paramsTextValidator = new TextValidator(paramExprParamsText, SWT.TOP | SWT.LEFT,
                paramsValidator, paramsChangeListener, DsqlMapEditorActivator
                        .getImage("org.talend.transform.dsql.map.editor.images.overlay.error")); //$NON-NLS-1$
        paramsTextValidator.setActive(false);

        // The parameter field gets its own context menu, cleared and refilled each time it opens
        // so that it reflects the parameter at the current selection.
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

        Label paramExprContentLabel = new Label(paramExprDefCompo, SWT.NONE);
        paramExprContentLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        paramExprContentLabel
                .setText(Messages.getMessage("DsqlParamExprEditor.edit.content.label")); //$NON-NLS-1$

        // The content viewer sits in the form's second column and stays read-only until a
        // definition is current. Its input is the inherited parameterized-expression script, the
        // script to which createParamExprScript attaches the edit listener.
        paramExprContentViewer = createParamExprContentViewer();
        Control viewerCtrl = paramExprContentViewer.createControl(paramExprDefCompo, SWT.BORDER
                | SWT.H_SCROLL | SWT.V_SCROLL);
        viewerCtrl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        paramExprContentViewer.setEditable(false);
        paramExprContentViewer.setInput(getParamExprScript());

        // Connects annotation decorations to the underlying source viewer; annotations must
        // already exist from init.
        annotations.setupSourceViewerDecorationSupport(paramExprContentViewer.getViewer());

        DsqlParamExprEditorPopupMenu popupMenu = new DsqlParamExprEditorPopupMenu(this);
        popupMenu.init(paramExprContentViewer);

        // Must run before setDsqlMapEditorApi, which passes the map editor to the configurer
        // created here.
        setupParamExprContentViewerKeyBindings(paramExprContentViewer);

        paramExprViewerDnDConfig.configureDropTarget(paramExprContentViewer);

        // Runs after both sash children exist, because SashForm needs one weight per child.
        sashForm.setWeights(getPreferences().getParamExprViewWeights());

        // Each resize of the list pane saves the current sash weights, so dragging the sash is
        // remembered in the preferences.
        paramExprListCompo.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event event) {
                getPreferences().setParamExprViewWeights(sashForm.getWeights());
            }
        });

        // Passing false applies the saved sort state without writing it back or updating the
        // toolbars.
        setParamExprsSorted(getPreferences().areParamExprSorted(), false);

        return composite;
    }

    /**
     * The configurer is kept in a field because setDsqlMapEditorApi and later calls give it the
     * current map editor.
     */
    protected void setupParamExprContentViewerKeyBindings(DocViewer dsqlViewer) {
        paramExprViewKeyBindingsConfigurer = new ParamExprViewKeyBindingsConfigurer(this,
                dsqlViewer);
        paramExprViewKeyBindingsConfigurer.configure();
    }

    /**
     * The same style provider goes to the source viewer configuration and to the viewer, so both
     * use the same highlighting. The vertical ruler takes the annotations, which requires init to
     * have run.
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

    @Override
    protected DsqlScript createParamExprScript() {
        DsqlScript script = super.createParamExprScript();
        script.addDocContentModifyListener(paramExprContentEditListener = new ParamExprContentEditListener());
        return script;
    }

    // ToolBar for parameterized expressions list

    protected void fillParamExprListToolbar(ToolBarManager toolbarManager) {
        toolbarManager.add(new AddParameterizedExprAction(this));
        toolbarManager.add(new DeleteParameterizedExprAction(this));
        toolbarManager.add(new SortParamExprAction(this));
        toolbarManager.add(new CopyParameterizedExprAction(this));
        toolbarManager.add(new PasteParameterizedExprAction(this));
    }

    /**
     * Runs through ThreadUtils.runSyncOrAsync, so the listener and selection callbacks that call
     * this method can request it; UpdatableAction then re-evaluates every action held by the list
     * toolbar manager.
     */
    protected void updateToolbars() {
        ThreadUtils.runSyncOrAsync(new Runnable() {
            @Override
            public void run() {
                UpdatableAction.updateActions(paramExprListToolbarMgr);
            }
        });
    }

    // Parameters Text Menu

    protected void fillParametersPopupMenu(IMenuManager manager) {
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
     * Lexes the parameter text with a separate script that is created once and refilled on each
     * call, so the content script is never touched. selection.x is the start offset of the
     * selection.
     */
    protected String getSelectedParameter(String parameters, Point selection) {
        if (parametersScript == null) {
            parametersScript = createDsqlScript();
            parametersLexer = (FragmentLexerImpl) parametersScript.getDsqlLexer();
        }
        parametersScript.set(parameters);
        DocToken token = parametersScript.getTokenAtOffset(selection.x);
        // Only parameter tokens (type 1) are returned
        return token != null && token.getType() == 1 ?
                token.getImage() : null;
    }

    /**
     * True exactly when a single tree item is selected, because only the selection listener sets
     * this field.
     */
    public boolean hasCurrentParamExprDefinition() {
        if (currentParamExprDef != null) {
            return true;
        }
        return false;
    }

    public DSQLParamExprDefinition getCurrentParamExprDefinition() {
        return currentParamExprDef;
    }

    @Override
    public String getCurrentParamExprName() {
        return currentParamExprDef != null ? currentParamExprDef.getName() : null;
    }

    /**
     * Safe to call before createControl. Unlike hasCurrentParamExprDefinition, it is also true
     * when several items are selected.
     */
    @Override
    public boolean hasSelectedParamExprs() {
        return treeViewer != null ? !treeViewer.getStructuredSelection().isEmpty() : false;
    }

    /**
     * Copies the tree selection into an array of the same size, in selection order. index starts
     * at -1 because the pre-increment fills slot 0 first. Two selected items fill slots 0 and 1;
     * an empty selection gives an empty array.
     */
    @Override
    public DSQLParamExprDefinition[] getSelectedParamExprs() {
        ITreeSelection selection = treeViewer.getStructuredSelection();
        DSQLParamExprDefinition[] selectedParamExprs = new DSQLParamExprDefinition[selection
                .size()];
        Iterator<?> iter = selection.iterator();
        int index = -1;
        while (iter.hasNext()) {
            selectedParamExprs[++index] = (DSQLParamExprDefinition) iter.next();
        }
        return selectedParamExprs;
    }

    /**
     * The public path: it applies the sort state, saves it in the preferences and refreshes the
     * toolbar.
     */
    @Override
    public void setParamExprsSorted(boolean sorted) {
        setParamExprsSorted(sorted, true);
    }

    /**
     * Sorting counts as on when a comparator is installed, which is the state areParamExprsSorted
     * reads. A null comparator restores the content provider's order.
     */
    protected void setParamExprsSorted(boolean sorted, boolean notify) {
        if (sorted) {
            treeViewer.setComparator(getParamExprComparator());
        } else {
            treeViewer.setComparator(null);
        }
        if (notify) {
            getPreferences().setParamExprsSorted(sorted);
            updateToolbars();
        }
    }

    /**
     * A plain JFace ViewerComparator, which orders items by their label text.
     */
    protected ViewerComparator getParamExprComparator() {
        if (paramExprComparator == null) {
            paramExprComparator = new ViewerComparator();
        }
        return paramExprComparator;
    }

    @Override
    public boolean areParamExprsSorted() {
        if (treeViewer != null && treeViewer.getComparator() != null) {
            return true;
        }
        return false;
    }

    // Util methods

    protected IInputValidator getDefaultInputValidator() {
        return new IInputValidator() {
            @Override
            public String isValid(String newText) {
                return null;
            }
        };
    }

    /**
     * Compares the trimmed lists from getParameters, where null means no parameters. "" and "  "
     * both give null, so nothing changed. "a" against "" is a change. "a,b" against "b,a" is also
     * a change, because order counts.
     */
    protected boolean parametersHaveChanged(String oldValue, String newValue) {
        String[] oldParams = getParameters(oldValue);
        String[] newParams = getParameters(newValue);
        if (oldParams == null && newParams == null) {
            return false;
        }
        if (oldParams == null || newParams == null || oldParams.length != newParams.length) {
            return true;
        }
        for (int i = 0; i < oldParams.length; i++) {
            if (!oldParams[i].trim().equals(newParams[i].trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the trimmed items, or null for blank input, never an empty array. value must not be
     * null. "a,,b" keeps an empty middle item, while trailing empty items are dropped by split.
     */
    protected String[] getParameters(String value) {
        String[] parameters = null;
        String paramsValue = value.trim();
        if (!paramsValue.isEmpty()) {
            String[] params = paramsValue.split(","); //$NON-NLS-1$
            parameters = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                parameters[i] = params[i].trim();
            }
            return parameters;
        }
        return null;
    }

    // Interface DsqlParamExprEditorApi

    @Override
    public boolean hasDsqlMapEditorApi() {
        return getDsqlMapServices() instanceof DsqlMapEditorApi;
    }

    /**
     * Listeners are removed before the services are swapped and added after, so the same lazily
     * created listener instances move from the old setup to the new one. In read-only mode they
     * are neither added nor removed.
     */
    @Override
    public void setDsqlMapEditorApi(DsqlMapEditorApi dsqlMapEditor) {
        if (!isReadOnly()) {
            getDsqlParamExprOperations().removeOperationListener(getOperationListener());
            removeNotificationListener(getNotificationListener());
        }
        setDsqlMapServices(dsqlMapEditor);
        if (dsqlMapEditor != null) {
            // The tree shows the editor's map, and the hint or the tree is chosen again for that
            // map.
            treeViewer.setInput(dsqlMapEditor.getDsqlMap());
            // Components that need dsqlMapEditor
            annotations.setDsqlMapEditor(dsqlMapEditor);
            updateParameterizedExprStackLayoutTopControl();

            DsqlParamExprDefViewInfo paramExprDefViewInfo = dsqlMapEditor
                    .getDsqlParamExprDefViewInfo();
            // Restores the selection saved by the tree selection listener. JFace setSelection
            // fires that listener, which loads the form.
            if (paramExprDefViewInfo.hasSelection()) {
                treeViewer.setSelection(paramExprDefViewInfo.getSelection());
            }
            if (!isReadOnly()) {
                getDsqlParamExprOperations().addOperationListener(getOperationListener());
                addNotificationListener(getNotificationListener());
            }

        } else {
            // Components that need dsqlMapEditor
            treeViewer.setInput(null);
            // With no editor, the tree is emptied and annotations are detached; with no map, the
            // stack method chooses the tree rather than the hint.
            annotations.setDsqlMapEditor(null);
            updateParameterizedExprStackLayoutTopControl();
        }
        updateToolbars();
        paramExprViewKeyBindingsConfigurer.setDsqlMapEditor(dsqlMapEditor);
    }

    @Override
    public void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
        super.setDsqlMapServices(dsqlMapServices);
        // The parameter lexer exists only after the first parameter popup. Once it exists, it is
        // kept on the same services as the editor.
        if (parametersLexer != null) {
            parametersLexer.setDsqlMapServices(dsqlMapServices);
        }
    }

    /**
     * Does nothing when no map is attached. Otherwise it refreshes the whole tree and resolves the
     * operation's names to definitions in the map, silently dropping any name that is no longer
     * there. It then takes the multi or single path and finally picks the hint or the tree again.
     */
    protected void updateOnOperationExecuted(ParameterizedExprOperation operation,
            OperationEventType eventType) {
        DSQLMap dsqlMap = getCurrentDsqlMap();
        if (dsqlMap != null) {
            treeViewer.refresh();
            if (operation.isMultiParamExprs(eventType)) {
                String[] paramExprNames = operation.getParamExprNames(eventType);
                List<DSQLParamExprDefinition> paramExprDefs = new ArrayList<DSQLParamExprDefinition>();
                for (String paramExprName : paramExprNames) {
                    DSQLParamExprDefinition paramExprDef = dsqlMap
                            .getParameterizedExprDefinition(paramExprName);
                    if (paramExprDef != null) {
                        paramExprDefs.add(paramExprDef);
                    }
                }
                updateMultiParamExprs(paramExprDefs, operation, eventType);
            } else {
                String paramExprName = operation.getParamExprName(eventType);
                if (paramExprName != null) {
                    DSQLParamExprDefinition paramExprDef = dsqlMap
                            .getParameterizedExprDefinition(paramExprName);
                    if (paramExprDef != null) {
                        updateSingleParamExpr(paramExprDef, operation, eventType);
                    }
                }
            }
            updateParameterizedExprStackLayoutTopControl();
        }
    }

    /**
     * If focus is requested and the current definition is not affected, it selects and reveals the
     * first affected definition; the selection listener then reloads the form. If instead a
     * refresh is requested and the current definition is affected, it reloads the form directly.
     */
    protected void updateMultiParamExprs(List<DSQLParamExprDefinition> paramExprDefs,
            ParameterizedExprOperation operation, OperationEventType eventType) {
        boolean currentIsImpacted = paramExprDefs.contains(currentParamExprDef);
        if (operation.needFocus(eventType) && !currentIsImpacted) {
            DSQLParamExprDefinition paramExprDef = !paramExprDefs.isEmpty() ? paramExprDefs.get(0)
                    : null;
            if (paramExprDef != null) {
                treeViewer.setSelection(new StructuredSelection(paramExprDef));
                treeViewer.reveal(paramExprDef);
            }
        } else if (operation.needRefresh(eventType) && currentIsImpacted) {
            updateParamExprDef(currentParamExprDef);
        }

        // Suppose an operation affects X and Y, focuses Y, and Z is current. The first branch
        // selects X, which makes X current, so the Y focus check fails and no text selection is
        // applied.
        if (operation.needFocus(eventType) && operation.getFocusSelection(eventType) != null
                && isFocusOnCurrentParamExpr(operation, eventType)) {
            updateParamExprScript(currentParamExprDef, operation.getFocusSelection(eventType));
        }
    }

    /**
     * Compares case-insensitively, so a focus name "MyExpr" matches the current definition
     * "myexpr". A null focus name or no current definition gives false.
     */
    protected boolean isFocusOnCurrentParamExpr(ParameterizedExprOperation operation,
            OperationEventType eventType) {
        String focusParamExpr = operation.getFocusParamExpr(eventType);
        if (focusParamExpr != null && currentParamExprDef != null
                && focusParamExpr.toLowerCase()
                        .equals(currentParamExprDef.getName().toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Same choice between selecting and refreshing as in the multi case. The focus selection is
     * applied to paramExprDef without checking, because after setSelection that definition is the
     * current one.
     */
    protected void updateSingleParamExpr(DSQLParamExprDefinition paramExprDef,
            ParameterizedExprOperation operation, OperationEventType eventType) {
        if (operation.needFocus(eventType) && currentParamExprDef != paramExprDef) {
            treeViewer.setSelection(new StructuredSelection(paramExprDef));
            treeViewer.reveal(paramExprDef);
        } else if (operation.needRefresh(eventType) && currentParamExprDef == paramExprDef) {
            updateParamExprDef(paramExprDef);
        }
        if (operation.needFocus(eventType) && operation.getFocusSelection(eventType) != null) {
            updateParamExprScript(paramExprDef, operation.getFocusSelection(eventType));
        }
    }

    /**
     * Created once and reused. Operations that are not ParameterizedExprOperation are ignored.
     */
    protected DsqlOperations.DsqlOperationListener getOperationListener() {
        if (operationListener == null) {
            operationListener = new DsqlOperations.DsqlOperationListener() {
                @Override
                public void onOperationExecuted(DsqlOperation operation,
                        OperationEventType eventType) {
                    if (operation instanceof ParameterizedExprOperation) {
                        updateOnOperationExecuted((ParameterizedExprOperation) operation,
                                eventType);
                    }
                }
            };
        }
        return operationListener;
    }

    /**
     * Reacts only to the three parameterized-expression model generation events. It then re-reads
     * the annotations for the current definition, or clears them when nothing is current, on
     * postExecutorService.
     */
    protected DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener getNotificationListener() {
        if (notificationListener == null) {
            notificationListener = new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {
                @Override
                public void onDsqlMapUpdateNotificationEvent(
                        final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                    if (event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODEL_GEN_OK_EVENT ||
                            event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODEL_GEN_FAILED_EVENT ||
                            event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODELS_GENERATED_EVENT) {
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

    @Override
    public DsqlMapEditorApi getDsqlMapEditorApi() {
        return (DsqlMapEditorApi) getDsqlMapServices();
    }

    public DSQLMap getCurrentDsqlMap() {
        // Null when no editor API is attached; most updates here skip their work in that case.
        DsqlMapEditorApi editorApi = getDsqlMapEditorApi();
        return editorApi != null ? editorApi.getDsqlMap() : null;
    }

    @Override
    public DsqlParamExprEditorPreferences getPreferences() {
        return preferences;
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
     * Loads every form field from the definition, or clears them for null. It then sets
     * editability and validator activity together and finally refreshes the annotations. The
     * validators are switched back on only after all the texts are set.
     */
    protected void updateParamExprDef(DSQLParamExprDefinition paramExprDef) {
        // Deactivate text validators before modifying values
        nameTextValidator.setActive(false);
        descTextValidator.setActive(false);
        paramsTextValidator.setActive(false);

        if (paramExprDef != null) {
            paramExprNameText.setText(paramExprDef.getName());
            // Descriptions are shown trimmed, and a null description appears as empty text.
            paramExprDescText.setText(adaptValue(paramExprDef.getDescription()));
        } else {
            paramExprNameText.setText(EMPTY_TEXT);
            paramExprDescText.setText(EMPTY_TEXT);
        }
        updateParameters(paramExprDef);
        updateParamExprScript(paramExprDef);

        // A null definition leaves all fields and the content viewer read-only, so no edits can
        // target a missing name.
        boolean editable = paramExprDef != null;
        paramExprNameText.setEditable(editable);
        nameTextValidator.setActive(editable);
        paramExprDescText.setEditable(editable);
        descTextValidator.setActive(editable);
        paramExprParamsText.setEditable(editable);
        paramsTextValidator.setActive(editable);
        paramExprContentViewer.setEditable(editable);

        if (paramExprDef != null) {
            annotations.updateAnnotations(paramExprDef.getName());
        } else {
            annotations.clearAllAnnotations();
        }
    }

    public void updateParamExprScript(DSQLParamExprDefinition paramExprDef) {
        updateParamExprScript(paramExprDef, null);
    }

    /**
     * Replaces the script text with the definition's content, using empty text for a null
     * definition or null content. docSelection is applied only when a definition is given.
     */
    public void updateParamExprScript(DSQLParamExprDefinition paramExprDef,
            DocSelection docSelection) {
        if (paramExprDef == null) {
            getParamExprScript().setScript(EMPTY_TEXT);
        } else {
            String content = paramExprDef.getContent();
            if (content != null) {
                getParamExprScript().setScript(content);
            } else {
                getParamExprScript().setScript(EMPTY_TEXT);
            }
            if (docSelection != null) {
                // Moves the viewer to the requested range after the new text is loaded.
                paramExprContentViewer.refreshAndSelect(docSelection);
            }
        }
    }

    /**
     * Maps null to empty text and trims anything else, so " note " becomes "note".
     */
    protected String adaptValue(String value) {
        if (value == null) {
            return EMPTY_TEXT;
        }
        return value.trim();
    }

    protected void updateParameters(DSQLParamExprDefinition paramExprDef) {
        if (paramExprDef != null) {
            // The parameter field shows the model's own string form, which the parameter validator
            // and getParameters read back when the user edits it.
            paramExprParamsText.setText(paramExprDef.getParametersAsString());
        } else {
            paramExprParamsText.setText(EMPTY_TEXT);
        }
    }

    /**
     * A full refresh also chooses again between the hint and the tree, because the number of
     * definitions may have changed.
     */
    @Override
    public void refresh() {
        treeViewer.refresh();
        updateParameterizedExprStackLayoutTopControl();
    }

    @Override
    public void refresh(DSQLParamExprDefinition paramExprDef) {
        // Updates only that definition's row and leaves the stack choice as it is.
        treeViewer.refresh(paramExprDef);
    }

    /**
     * Swaps horizontal and vertical and saves the result for the next createControl. If the
     * orientation is neither, newLayout stays -1 and nothing changes.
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
        }
        if (newLayout >= 0) {
            sashForm.setOrientation(newLayout);
            getPreferences().setParamExprViewLayout(newLayout);
        }
    }

    public void setFocus() {
        sashForm.setFocus();
    }

    /**
     * Unregisters the listeners as setDsqlMapEditorApi does, then disposes the helpers. Each
     * validator is disposed only if its Text widget is not already disposed.
     */
    @Override
    public void dispose() {
        if (!isReadOnly()) {
            getDsqlParamExprOperations().removeOperationListener(getOperationListener());
            removeNotificationListener(getNotificationListener());
        }
        annotations.dispose();
        contentAssistProposals.dispose();
        if (!paramExprNameText.isDisposed()) {
            nameTextValidator.dispose();
        }
        if (!paramExprDescText.isDisposed()) {
            descTextValidator.dispose();
        }
        if (!paramExprParamsText.isDisposed()) {
            paramsTextValidator.dispose();
        }
        paramExprContentViewer.dispose();
        super.dispose();
    }

    // Parameterized Expression Content Listener

    private class ParamExprContentEditListener extends DocContentModifyAdapter {

        @Override
        public void modified(DocContent dsqlScript, int start, int replaceLength, String newText) {
            getDsqlParamExprOperations().modifyParameterizedExprContent(getCurrentParamExprName(),
                    start, replaceLength, newText);
        }
    }

    // Popup Menu

    protected void configurePopupMenu(Control control, IMenuListener menuListener) {
        MenuManager mgr = new MenuManager();
        mgr.setRemoveAllWhenShown(true);
        mgr.addMenuListener(menuListener);
        Menu menu = mgr.createContextMenu(control);
        control.setMenu(menu);
    }

    /**
     * Tree context menu: the toolbar's actions without sort.
     */
    protected void fillPopupMenu(IMenuManager manager) {
        manager.add(new AddParameterizedExprAction(this));
        manager.add(new DeleteParameterizedExprAction(this));
        manager.add(new CopyParameterizedExprAction(this));
        manager.add(new PasteParameterizedExprAction(this));
    }

    /**
     * Hint context menu: only the actions that make sense when there are no definitions.
     */
    protected void fillPopupMenuLabel(IMenuManager manager) {
        manager.add(new AddParameterizedExprAction(this));
        manager.add(new PasteParameterizedExprAction(this));
    }

    /**
     * Shows the tree when there is no map or when the map has at least one definition. The hint
     * appears only for an attached map that has none.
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
        // StackLayout changes take effect only on layout(); afterwards the toolbar actions are
        // re-evaluated for the new state.
        stackOptions.layout();
        updateToolbars();
    }
}
