/*
 * Builds and drives a property-section editor for one element parameter whose value is a DSQL
 * script: an input-name field, a sample-file selector, a context combo for test runs, the script
 * editor itself and its toolbars. createControl parses the parameter value into a
 * DsqlControllerModel and a DSQLMap, then creates the widgets. Each user change becomes a command
 * on the GEF command stack, and a stack listener refreshes the widgets from the model after
 * execute, undo or redo. The inner OperationHistory sends editor operations through that same
 * stack. testRun assembles an interpreter from the current script and sample file. internalDispose
 * must run before the control is rebuilt or dropped, so that listeners and the class loader are
 * released.
 */
package org.talend.transform.views.dsql.controller;

import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;
import com.valtano.transform.ClasspathModel;
import com.valtano.transform.JavaBuildProviderManager;
import com.valtano.transform.TransformTestRunClassPathUtil;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextListener;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;
import org.talend.designer.core.ui.editor.properties.controllers.EmptyContextManager;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.external.annotations.ContextAnnotationDef;
import org.talend.maplang.external.annotations.ContextVariableAnnotationDef;
import org.talend.maplang.external.annotations.InputInfoAnnotationDef;
import org.talend.maplang.external.functions.GetContextVariableFunction;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.InterpreterConfig;
import org.talend.maplang.mql.interpreter.MqlInterpreterException;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationDef;
import org.talend.maplang.mql.interpreter.impl.MqlExecutionStatusUtils;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreter;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContextFactory;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterFactory;
import org.talend.maplang.mql.parser.model.AbstractQueryNode;
import org.talend.maplang.mql.parser.model.ParameterizedWithNode;
import org.talend.maplang.mql.schema.impl.MqlSchemaBuilderMode;
import org.talend.repository.ProjectManager;
import org.talend.transform.common.ui.dev.TransformDevActivityPropertyTester;
import org.talend.transform.common.ui.text.IValueChangeListener;
import org.talend.transform.common.ui.text.TextValidator;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DSLContextProvider;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.operations.AbstractDsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.DsqlOperationsImpl;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.operations.SetFragmentOperation;
import org.talend.transform.dsql.map.services.operations.SetRootMapElemOperation;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;
import org.talend.transform.dsql.map.services.paramexprs.operations.CompositeParamExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.PasteParamExprOperation;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorHolder;
import org.talend.transform.dsql.script.editor.actions.ShowHideParamExprEditorAction;
import org.talend.transform.dsql.script.editor.actions.TestRunAction;
import org.talend.transform.dsql.script.editor.map.DsqlInputMapElemGenerator;
import org.talend.transform.dsql.script.editor.preferences.DsqlScriptServicesPreferences;
import org.talend.transform.dsql.script.editor.utils.TestRunResultDialog;
import org.talend.transform.dsql.script.editor.viewer.DsqlScriptEditorHolderKeyBindingsConfigurer;
import org.talend.transform.dsql.script.editor.viewer.DsqlScriptEditorPopupMenu;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.views.TransformViewPlugin;
import org.talend.transform.views.dsql.controller.actions.CopyFullScriptToClipboardAction;
import org.talend.transform.views.dsql.controller.actions.DsqlControllerPopupMenu;
import org.talend.transform.views.dsql.controller.cmd.ChangeContextForTestRunCommand;
import org.talend.transform.views.dsql.controller.cmd.ChangeInputNameCommand;
import org.talend.transform.views.dsql.controller.cmd.ChangeInputSampleFileCommand;
import org.talend.transform.views.dsql.controller.cmd.DsqlCommand;
import org.talend.transform.views.dsql.controller.cmd.DsqlOperationCommand;
import org.talend.transform.views.dsql.controller.cmd.SetRootMapElemNameOperation;
import org.talend.transform.views.dsql.controller.debug.CreateInputContextHierarchyAction;
import org.talend.transform.views.dsql.controller.debug.DebugDialog;

public class DsqlScriptEditorController extends AbstractElementPropertySectionController
	implements DsqlScriptEditorHolder {
    /**
     * Fallback text for a null parameter value; it is also the path stored when the sample file is
     * cleared and the status text when a test run is refused.
     */
    private static final String EMPTY_SCRIPT = "";

    /**
     * Always item 0 of the context combo; selecting it stores a null test-run context.
     */
    private static final String DEFAULT_CONTEXT_LABEL = "(Default)";

    private static final int TEST_RUN_DIALOG_WIDTH = 800;

    private static final int TEST_RUN_DIALOG_HEIGHT = 800;

    private static final int DEBUG_DIALOG_WIDTH = 800;

    private static final int DEBUG_DIALOG_HEIGHT = 800;

    /**
     * Element parameter whose Boolean value switches Java calls on, both in the editor preferences
     * and in test runs.
     */
    private static final String CONFIGURATION_ENABLED_JAVA_FUNCTIONS_CALLS_PARAM_NAME = "configuration.enabledJavaFunctionsCalls";

    private Composite mainCompo;

    private DsqlScriptEditor editor;

    private DsqlScriptEditorServices editorServices;

    private DsqlOperationHistory operationHistory;

    private ToolBarManager dsqlEditorToolbarMgr;

    private ToolBarManager debugToolbarMgr;

    private ToolBarManager testRunToolbarMgr;

    private Text inputSampleFileText;

    private Text inputNameText;

    private Combo contextCombo;

    /**
     * Warning marker next to the combo, shown only while the stored test-run context is not a
     * defined context.
     */
    private ControlDecoration contextComboDeco;

    /**
     * True while updateContextCombo rewrites the combo, so the selection listener ignores the
     * selections it makes and pushes no command.
     */
    private boolean contextComboUpdateInProgress;

    /**
     * Holds all information about the DSQL editor, the validation parameters and the test run parameters
     */
    private DsqlControllerModel model;

    /**
     * Created lazily and handed to every command, which reads the parameter name, value, element
     * and script through it.
     */
    private DsqlPtyInfoProvider dsqlPtyInfoProvider;

    /**
     * Cached on first use by getStudioCommandStack, so listeners are added to and removed from the
     * same instance; cleared by internalDispose.
     */
    private CommandStack studioCommandStack;

    private CommandStackEventListener commandListener;

    private InterpreterConfig interpreterConfig;

    /**
     * Built from the DSQL map in createControl; getMainQueryNode reads the parsed main fragment
     * from it.
     */
    private DsqlModelCache dsqlModelCache;

    private IContextListener contextListener;

    private boolean javaCallReady;

    /**
     * Loader built by the last test run; closed before the next run builds a new one, and in
     * internalDispose.
     */
    private URLClassLoader testRunClassLoader;

    public DsqlScriptEditorController(IDynamicProperty dp) {
	super(dp);
    }

    /**
     * Uses the process's context manager when there is one; otherwise an EmptyContextManager, so
     * later calls such as getListContext and addContextListener always have a target.
     */
    @Override
    public void init(IDynamicProperty dp) {
	super.init(dp);
	if (part != null && part.getProcess() != null) {
	    this.contextManager = part.getProcess().getContextManager();
	} else {
	    this.contextManager = new EmptyContextManager();
	}
    }

    /**
     * A null parameter value is treated as an empty script, which DsqlControllerUtil parses into
     * the input name, sample path and test-run context.
     */
    protected DsqlControllerModel initModel() {
	DsqlControllerModel newModel = new DsqlControllerModel();
	// Init from the parameter value that is assumed to be the DSQL script
	// that contains also the DSQL map and
	// some comments for 1) the name of input 2) the path of the input
	// sample file for test run and 3) the
	// context for test run
	Object value = curParameter.getValue();
	String paramValue = value != null ? value.toString() : EMPTY_SCRIPT;
	DsqlControllerUtil.initModel(newModel, paramValue);
	return newModel;
    }

    /**
     * Only valid between createControl and internalDispose, because editor is null outside that
     * span.
     */
    protected DSQLMap getDsqlMap() {
	return editor.getDsqlMap();
    }

    public DsqlScriptEditor getEditor() {
	return editor;
    }

    /**
     * Rebuilds the whole section. The model is initialised before any widget reads the input name
     * or path and before initDsqlMap, which also reads it; the editor services are obtained before
     * the editor, because the editor's createDsqlOperations override uses them.
     */
    @Override
    public Control createControl(final Composite subComposite, IElementParameter param, final int numInRow, final int nbInRow,
	    final int top, Control lastControl) {
	// A live editor from an earlier call is disposed first, so its context and command stack
	// listeners are removed before new ones are added.
	if (editor != null && !editor.isDisposed()) {
	    internalDispose();
	}
	this.curParameter = param;
	this.model = initModel();

	this.mainCompo = new Composite(subComposite, SWT.NONE);
	mainCompo.setBackground(subComposite.getBackground());
	GridLayout layout = new GridLayout(2, false);
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	this.mainCompo.setLayout(layout);

	Composite topCompo = new Composite(mainCompo, SWT.NONE);
	layout = new GridLayout(2, false);
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	topCompo.setLayout(layout);
	GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
	layoutData.horizontalSpan = 2;
	topCompo.setLayoutData(layoutData);

	Composite inputNameCompo = new Composite(topCompo, SWT.NONE);
	layout = new GridLayout(2, false);
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	layout.horizontalSpacing = 10;
	inputNameCompo.setLayout(layout);
	inputNameCompo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

	Label label = new Label(inputNameCompo, SWT.NONE);
	label.setBackground(subComposite.getBackground());
	label.setText(Messages.getMessage("DsqlScriptEditorController.inputName.label"));
	label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

	this.inputNameText = new Text(inputNameCompo, SWT.BORDER);
	inputNameText.setText(model.getInputName());
	layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	layoutData.widthHint = 100;
	inputNameText.setLayoutData(layoutData);
	// Trims the typed name; a blank name gives error1, a name rejected by ParamExprUtils gives
	// error2, and null means valid. Example: "  " is reported with error1.
	IInputValidator inputNameValidator = new IInputValidator() {
	    @Override
	    public String isValid(String newName) {
		String name = newName.trim();
		if (name.isEmpty()) {
		    return Messages.getMessage("DsqlScriptEditorController.inputName.error1");
		}
		if (!ParamExprUtils.isNameValid(name)) {
		    return Messages.getMessage("DsqlScriptEditorController.inputName.error2");
		}
		return null;
	    }
	};
	// Every accepted change becomes a ChangeInputNameCommand via changeInputName.
	IValueChangeListener nameChangeListener = new IValueChangeListener() {
	    @Override
	    public void onValueChange(String oldValue, String newValue) {
		changeInputName(newValue);
	    }
	};
	TextValidator inputNameTextValidator = new TextValidator(inputNameText, SWT.LEFT | SWT.TOP,
		inputNameValidator, nameChangeListener,
		TransformViewPlugin.getImage("org.talend.transform.views.images.overlay.error"));
	inputNameTextValidator.setActive(true);

	Composite sampleCompo = new Composite(topCompo, SWT.NONE);
	layout = new GridLayout(4, false);
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	sampleCompo.setLayout(layout);
	sampleCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	label = new Label(sampleCompo, SWT.NONE);
	label.setBackground(subComposite.getBackground());
	label.setText(Messages.getMessage("DsqlScriptEditorController.sample.label"));
	label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	final String inputFileToolTipText = Messages.getMessage("DsqlScriptEditorController.sample.tooltip");
	label.setToolTipText(inputFileToolTipText);

	// Read-only: the path only changes through the select and clear buttons, which go through
	// commands and can therefore be undone.
	this.inputSampleFileText = new Text(sampleCompo, SWT.READ_ONLY | SWT.BORDER);
	inputSampleFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	inputSampleFileText.setText(DsqlControllerUtil.toPortablePath(model.getInputSampleFilePath()));

	Button selectInputFileButton = new Button(sampleCompo, SWT.PUSH);
	selectInputFileButton.setText("...");
	selectInputFileButton.setToolTipText(Messages.getMessage("DsqlScriptEditorController.sample.select.tooltip"));
	selectInputFileButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	selectInputFileButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		selectInputSampleFile();
	    }
	});

	Button clearButton = new Button(sampleCompo, SWT.PUSH);
	clearButton.setImage(TransformViewPlugin.getImage("org.talend.transform.views.images.clear"));
	clearButton.setToolTipText(Messages.getMessage("DsqlScriptEditorController.sample.clear.tooltip"));
	clearButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	clearButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		clearInputSampleFile();
	    }
	});

	// Services already held by a command on the stack for this element are reused, so the map and
	// its undo history survive a rebuild; only when none exists is the map built from the
	// parameter value.
	this.editorServices = getEditorServices();
	DSQLMap dsqlMap = editorServices.hasDsqlMap() ? editorServices.getDsqlMap() : initDsqlMap();
	editorServices.setDsqlMap(dsqlMap);

	this.dsqlModelCache = new DsqlModelCache(dsqlMap);

	// Anonymous editor subclass that adds the context-variable function, routes operations through
	// the command stack, and plugs in this controller's key bindings, popup menu and Java-call
	// preference.
	this.editor = new DsqlScriptEditor(false) {
	    @Override
	    protected ExprLangContext createExprLangContext() {
		// The function is registered under its lower-cased name, the same key testRun uses for its
		// own context.
		ExprLangContext exprLangContext = super.createExprLangContext();
		exprLangContext.getFunctions().put("getContextVariable".toLowerCase(), new GetContextVariableFunction());
		return exprLangContext;
	    };

	    @Override
	    protected DsqlOperationsImpl createDsqlOperations() {
		// Initialize the DSQL map services, operation history and
		// operations with undo / redo support
		editorServices.setDsqlMapServices(editor);

		operationHistory = new OperationHistory();
		DsqlOperationsImpl dsqlOperations = new DsqlOperationsImpl(editorServices, operationHistory);

		// Ensure that the operations are executed against the GEF
		// command stack to support undo / redo
		initDsqlOperationsListener(dsqlOperations);

		return dsqlOperations;
	    }

	    @Override
	    public DsqlOperationHistory getDsqlOperationHistory() {
		// Returns the history assigned in createDsqlOperations; null until that method has run.
		return operationHistory;
	    };

	    @Override
	    protected void setupDsqlViewerKeyBindings(DocViewer dsqlViewer) {
		new DsqlScriptEditorHolderKeyBindingsConfigurer(DsqlScriptEditorController.this, dsqlViewer).configure();
	    }

	    @Override
	    protected DsqlScriptEditorPopupMenu createPopupMenu() {
		return new DsqlControllerPopupMenu(DsqlScriptEditorController.this);
	    };

	    @Override
	    protected DsqlScriptServicesPreferences createPreferences() {
		return new DsqlScriptServicesPreferences(editor) {
		    @Override
		    public boolean isDsqlMapJavaCallAllowed() {
			// Reads the element parameter on every call, so switching the option takes effect
			// without rebuilding the editor.
			return isAllowedJavaCall();
		    }
		};
	    }
	};
	// The map must be set up before createControl builds the viewer.
	editor.setup(dsqlMap);

	Control control = editor.createControl(this.mainCompo);
	control.setLayoutData(new GridData(GridData.FILL_BOTH));

	Composite toolbarCompo = new Composite(this.mainCompo, SWT.NONE);

	layout = new GridLayout();
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	toolbarCompo.setLayout(layout);
	toolbarCompo.setLayoutData(new GridData(GridData.FILL_VERTICAL));

	ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
	    @Override
	    public void fillToolBar(ToolBarManager toolbarManager) {
		fillDsqlEditorToolbar(toolbarManager);
	    }
	}, true, SWT.DEFAULT);
	this.dsqlEditorToolbarMgr = toolbarBuilder.createToolBarManager(toolbarCompo);
	dsqlEditorToolbarMgr.getControl().setBackground(subComposite.getBackground());

	// The debug toolbar exists only when the dev activity is enabled; otherwise debugToolbarMgr
	// stays null and refreshToolbars skips it.
	if (TransformDevActivityPropertyTester.isTDMDevActivityEnabled()) {
	    toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
		@Override
		public void fillToolBar(ToolBarManager toolbarManager) {
		    fillDebugEditorToolbar(toolbarManager);
		}
	    }, true, SWT.DEFAULT);
	    this.debugToolbarMgr = toolbarBuilder.createToolBarManager(toolbarCompo, ToolbarBuilder.Position.RIGHT);
	    debugToolbarMgr.getControl().setBackground(subComposite.getBackground());
	}

	Composite testRunCompo = new Composite(this.mainCompo, SWT.NONE);
	layout = new GridLayout(3, false);
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	layout.horizontalSpacing = 10;
	testRunCompo.setLayout(layout);
	testRunCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	Label contextLabel = new Label(testRunCompo, SWT.NONE);
	contextLabel.setBackground(subComposite.getBackground());
	contextLabel.setText(Messages.getMessage("DsqlScriptEditorController.testRunEnv.label"));
	contextLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

	this.contextCombo = new Combo(testRunCompo, SWT.NONE);
	layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	layoutData.widthHint = 150;
	contextCombo.setLayoutData(layoutData);
	// Index 0 is the default entry and -1 means nothing is selected; both store a null context,
	// while any higher index stores that item's name.
	contextCombo.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		if (contextComboUpdateInProgress) {
		    return;
		}
		int selectionIndex = contextCombo.getSelectionIndex();
		String contextForTestRun = null;
		if (selectionIndex > 0) {
		    contextForTestRun = contextCombo.getItem(selectionIndex);
		}
		changeContextForTestRun(contextForTestRun);
	    }
	});

	// Created hidden; updateContextCombo decides when it shows.
	this.contextComboDeco = new ControlDecoration(contextCombo, SWT.LEFT | SWT.TOP, testRunCompo);
	contextComboDeco.setMarginWidth(2);
	contextComboDeco.hide();

	updateContextCombo();

	// Keeps the combo in step with context additions, removals and renames; removed in
	// internalDispose.
	this.contextListener = new IContextListener() {
	    @Override
	    public void contextsChanged() {
		updateContextCombo();
	    }
	};
	contextManager.addContextListener(contextListener);

	toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
	    @Override
	    public void fillToolBar(ToolBarManager toolbarManager) {
		fillTestRunToolbar(toolbarManager);
	    }
	}, SWT.DEFAULT);
	this.testRunToolbarMgr = toolbarBuilder.createToolBarManager(testRunCompo, ToolbarBuilder.Position.LEFT);
	testRunToolbarMgr.getControl().setBackground(subComposite.getBackground());

	// Attaches the main composite to all four edges of its parent.
	FormData data = new FormData();
	data.top = new FormAttachment(0, 0);
	data.bottom = new FormAttachment(100, 0);
	data.left = new FormAttachment(0, 0);
	data.right = new FormAttachment(100, 0);
	mainCompo.setLayoutData(data);

	// Refresh input name and sample file path if changed from undo /
	// redo actions
	this.commandListener = new CommandStackEventListener() {
	    @Override
	    public void stackChanged(CommandStackEvent event) {
		final int eventType = event.getDetail();
		if (!isPostExecEvent(eventType)) {
		    return;
		}
		Command command = event.getCommand();
		if (command instanceof DsqlCommand) {
		    DsqlCommand dsqlCommand = (DsqlCommand) command;
		    updateOnCommandExecuted(dsqlCommand, eventType);
		}
	    }
	};
	// Goes through the cached stack, so internalDispose removes the listener from the same
	// instance.
	getStudioCommandStack().addCommandStackEventListener(commandListener);

	// Registers the editor control under the parameter name in the controls map inherited from the
	// base controller.
	hashCurControls.put(param.getName(), editor.getControl());

	// Brings the editor view and toolbar enablement in line with the freshly built map.
	editor.refresh(false);
	refreshToolbars();

	return mainCompo;
    }

    /**
     * Rebuilds the items and selects the stored context. Example: contexts A and B with stored
     * context C give items (Default), A, B, C, select index 3 and show the warning. The finally
     * block clears the guard flag even if a step throws.
     */
    protected void updateContextCombo() {
	contextComboUpdateInProgress = true;
	try {
	    String[] availableContexts = getAvailableContexts();
	    contextCombo.setItems(availableContexts);
	    int selectedContext = getSelectedContext(availableContexts);
	    contextCombo.select(selectedContext);
	    String contextForTestRun = model.getContextForTestRun();
	    if (contextForTestRun != null && !isDefinedContext(contextForTestRun)) {
		contextComboDeco.show();
		contextComboDeco.setImage(TransformViewPlugin.getImage("org.talend.transform.views.images.overlay.warning"));
		contextComboDeco.setDescriptionText(Messages.getMessage("DsqlScriptEditorController.testRunEnv.undefined"));
	    } else {
		contextComboDeco.hide();
	    }
	} finally {
	    contextComboUpdateInProgress = false;
	}
    }

    /**
     * Case-sensitive, exact match on context names.
     */
    protected boolean isDefinedContext(String name) {
	return contextManager.getListContext().stream().anyMatch(c -> c.getName().equals(name));
    }

    /**
     * True only for POST_EXECUTE, POST_UNDO and POST_REDO; pre-events are filtered out so widgets
     * are read after the model has changed.
     */
    protected boolean isPostExecEvent(int eventType) {
	if (!(eventType == CommandStack.POST_EXECUTE || eventType == CommandStack.POST_UNDO
		|| eventType == CommandStack.POST_REDO)) {
	    return false;
	}
	return true;
    }

    /**
     * True only for POST_UNDO and POST_REDO, excluding a first execution.
     */
    protected boolean isPostUndoRedo(int eventType) {
	if (!(eventType == CommandStack.POST_UNDO || eventType == CommandStack.POST_REDO)) {
	    return false;
	}
	return true;
    }

    /**
     * The first call fixes the instance; later changes to the inherited command stack are not
     * picked up until internalDispose clears the cache.
     */
    protected CommandStack getStudioCommandStack() {
	if (studioCommandStack == null) {
	    studioCommandStack = getCommandStack();
	}
	return studioCommandStack;
    }

    /**
     * The command has already updated the model, so each widget is reloaded from the model;
     * toolbars are refreshed for every DsqlCommand, including ones handled by no branch.
     */
    protected void updateOnCommandExecuted(DsqlCommand command, int eventType) {
	if (command instanceof ChangeInputSampleFileCommand) {
	    inputSampleFileText.setText(DsqlControllerUtil.toPortablePath(model.getInputSampleFilePath()));
	} else if (command instanceof ChangeInputNameCommand) {
	    inputNameText.setText(model.getInputName());
	} else if (command instanceof ChangeContextForTestRunCommand) {
	    updateContextCombo();
	}
	refreshToolbars();
    }

    /**
     * Requires a live editor; operations created here share its undo context, which
     * OperationHistory uses to filter notifications.
     */
    protected IUndoContext getUndoContext() {
	return editor.getDsqlMapOperations().getUndoContext();
    }

    /**
     * Pairs the model change with the rename of the input root element in one command, so one undo
     * reverts both.
     */
    protected void changeInputName(String inputName) {
	SetRootMapElemNameOperation operation = new SetRootMapElemNameOperation(editorServices, getUndoContext(),
		inputName, getDsqlMap().getInputMapElem(), DSQLMap.Side.INPUT);
	ChangeInputNameCommand command = new ChangeInputNameCommand(model, inputName, operation, getDsqlPtyInfoProvider());
	getCommandStack().execute(command);
    }

    /**
     * Replaces the input root with an unknown reference and stores the empty path, so test runs
     * are disabled until a file is chosen again.
     */
    protected void clearInputSampleFile() {
	DSQLMapElem inputMapElement = DsqlMapElemUtils.getUnknownRef(getDsqlMap().getFactory());
	changeInputSampleFile(EMPTY_SCRIPT, inputMapElement);
    }

    /**
     * A cancelled dialog returns null and no command is pushed. An unreadable file still pushes a
     * command, with the fallback element from buildInputMapElement.
     */
    protected void selectInputSampleFile() {
	FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
	String filePath = dialog.open();
	if (filePath == null || filePath.isEmpty()) {
	    // Canceled
	    return;
	}
	File file = getFile(filePath);
	DSQLMapElem inputMapElement = buildInputMapElement(getDsqlMap(), file);
	changeInputSampleFile(filePath, inputMapElement);
    }

    /**
     * One command holds both the new path and the root replacement, so one undo restores the
     * previous file and the previous input structure.
     */
    protected void changeInputSampleFile(String filePath, DSQLMapElem inputMapElement) {
	SetRootMapElemOperation operation = new SetRootMapElemOperation(editorServices, getUndoContext(), getDsqlMap(),
		inputMapElement, DSQLMap.Side.INPUT);
	ChangeInputSampleFileCommand command = new ChangeInputSampleFileCommand(model, filePath, operation,
		getDsqlPtyInfoProvider());
	getCommandStack().execute(command);
    }

    /**
     * A null context stands for the default entry of the combo.
     */
    protected void changeContextForTestRun(String context) {
	ChangeContextForTestRunCommand command = new ChangeContextForTestRunCommand(model, context, getDsqlPtyInfoProvider());
	getCommandStack().execute(command);
    }

    /**
     * Generator failures are shown in an error dialog and not rethrown. Example: invalid JSON
     * shows the dialog, then the method returns an unknown reference named after the current input
     * name.
     */
    protected DSQLMapElem buildInputMapElement(DSQLMap map, File inputFile) {
	DsqlInputMapElemGenerator generator = new DsqlInputMapElemGenerator(map.getFactory());
	DSQLMapElem inputMapElem = null;
	try {
	    inputMapElem = generator.generate(model.getInputName(), inputFile);
	} catch (Exception e) {
	    String msg = Messages.getMessage("DsqlScriptEditorController.sample.json.invalid.msg");
	    MessageDialog.openError(Display.getDefault().getActiveShell(),
		    Messages.getMessage("DsqlScriptEditorController.sample.json.invalid.title"), msg);
	}
	if (inputMapElem == null || DsqlMapElemUtils.isUnknownRef(inputMapElem)) {
	    inputMapElem = DsqlMapElemUtils.getUnknownRef(map.getFactory());
	    setName(inputMapElem, model.getInputName());
	}
	return inputMapElem;
    }

    /**
     * Null or blank paths give null; the File is built from the untrimmed string, so surrounding
     * spaces stay in the path.
     */
    protected File getFile(String filePath) {
	if (filePath == null) {
	    return null;
	}
	String fp = filePath.trim();
	if (fp.isEmpty()) {
	    return null;
	}
	return new File(filePath);
    }

    protected void fillDsqlEditorToolbar(ToolBarManager toolbarManager) {
	toolbarManager.add(new ShowHideParamExprEditorAction(this));
	toolbarManager.add(new CopyFullScriptToClipboardAction(this, false, false));
    }

    protected void fillTestRunToolbar(ToolBarManager toolbarManager) {
	toolbarManager.add(new TestRunAction(this));
    }

    /**
     * A cast is needed because the stored operation only exposes generic map services; it assumes
     * any operation registered for this element carries DsqlScriptEditorServices.
     */
    protected DsqlScriptEditorServices getEditorServices() {
	// First: check whether the services have been set on the Studio
	// command stack
	DsqlOperation dsqlOperation = getRegisteredDsqlOperation();
	// Use it if it is not null otherwise this is a new instance
	return dsqlOperation != null ? (DsqlScriptEditorServices) dsqlOperation.getDsqlMapServices()
		: new DsqlScriptEditorServices();
    }

    /**
     * Returns the operation of the first DsqlOperationCommand in the stack's command array whose
     * element is this element by identity; null when there is no stack or no match.
     */
    protected DsqlOperation getRegisteredDsqlOperation() {
	// Retrieve the services from the Studio command stack
	CommandStack commandStack = getCommandStack();
	if (commandStack != null) {
	    Object[] commands = commandStack.getCommands();
	    for (int i = 0; i < commands.length; i++) {
		Object command = commands[i];
		if (command instanceof DsqlOperationCommand) {
		    DsqlOperationCommand dsqlCommand = (DsqlOperationCommand) command;
		    if (dsqlCommand.getElement() == elem) {
			return dsqlCommand.getOperation();
		    }
		}
	    }
	    return null;
	}
	return null;
    }

    /**
     * Only a Boolean value counts; a missing parameter or any other value type means false.
     */
    private boolean isAllowedJavaCall() {
	IElementParameter param = getElement().getElementParameter(CONFIGURATION_ENABLED_JAVA_FUNCTIONS_CALLS_PARAM_NAME);
	Object value = param == null ? null : param.getValue();
	return value instanceof Boolean ? (Boolean) value : false;
    }

    /**
     * Builds a fresh map: the input root comes from the sample file if a path is stored, otherwise
     * an unknown reference, and is always renamed to the model's input name. The output root
     * starts as an unknown reference before the parameter text fills in expressions and the output
     * fragment.
     */
    protected DSQLMap initDsqlMap() {
	DSQLMap map = new DSQLMap();
	DSQLMapElem inputMapElem = null;
	if (model.hasInputSampleFilePath()) {
	    String filePath = model.getInputSampleFilePath();
	    if (filePath != null && !filePath.isEmpty()) {
		File file = getFile(filePath);
		inputMapElem = buildInputMapElement(map, file);
	    }
	}
	if (inputMapElem == null) {
	    inputMapElem = DsqlMapElemUtils.getUnknownRef(map.getFactory());
	}
	setName(inputMapElem, model.getInputName());
	map.setInputMapElem(inputMapElem);
	DSQLMapRef outputMapElem = DsqlMapElemUtils.getUnknownRef(map.getFactory());
	map.setOutputMapElem(outputMapElem);
	// Try to parse the parameter value (DSQL script with extra comments)
	// and update the parameterized expressions and the DSQL fragment for
	// output
	Object value = curParameter.getValue();
	String paramValue = value != null ? value.toString() : EMPTY_SCRIPT;
	DsqlControllerUtil.initDsqlMap(map, paramValue);
	return map;
    }

    /**
     * Script as saved: not prepared for a test run, with annotations and comments.
     */
    @Override
    public String getFullScript() {
	return generateParameterValue(false, true);
    }

    /**
     * Same script but prepared for a test run; this is the text the interpreter receives.
     */
    protected String getScriptForTestRun() {
	return generateParameterValue(true, true);
    }

    /**
     * All script variants come from the same services, cache, model and context manager, so they
     * differ only by the two flags.
     */
    protected String generateParameterValue(boolean forTestRun, boolean withAnnotationsAndComments) {
	return DsqlControllerUtil.getParameterValue(editorServices, dsqlModelCache, model, contextManager, forTestRun,
		withAnnotationsAndComments);
    }

    /**
     * Example: defined contexts A and B with no stored context give size 3, namely (Default), A,
     * B; a stored undefined context C adds a fourth slot holding C, so the combo can still show
     * it.
     */
    protected String[] getAvailableContexts() {
	String contextForTestRun = model.getContextForTestRun();
	boolean isContextForTestRunDefined = contextForTestRun != null ? isDefinedContext(contextForTestRun) : true;
	List<IContext> listContext = contextManager.getListContext();
	int size = isContextForTestRunDefined ? listContext.size() + 1 : listContext.size() + 2;
	String[] contexts = new String[size];
	contexts[0] = DEFAULT_CONTEXT_LABEL;
	for (int i = 0; i < listContext.size(); i++) {
	    contexts[i + 1] = listContext.get(i).getName();
	}
	if (!isContextForTestRunDefined) {
	    contexts[size - 1] = contextForTestRun;
	}
	return contexts;
    }

    /**
     * The search starts at 1, so a context named like the default label matches its real entry. -1
     * only results when the stored name is absent from the array.
     */
    protected int getSelectedContext(String[] contexts) {
	String contextForTestRun = model.getContextForTestRun();
	if (contextForTestRun == null) {
	    // Select default
	    return 0;
	}
	for (int i = 1; i < contexts.length; i++) {
	    if (contexts[i].equals(contextForTestRun)) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Same null-to-empty rule as initModel; the provider reads the stored value through this.
     */
    protected String getParameterValue() {
	Object value = curParameter.getValue();
	return value != null ? value.toString() : EMPTY_SCRIPT;
    }

    /**
     * Does nothing; widgets are updated by the command stack listener and context listener
     * registered in createControl.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public int estimateRowSize(Composite subComposite, IElementParameter param) {
	return 0;
    }

    @Override
    public boolean hasDynamicRowSize() {
	return false;
    }

    @Override
    public void refresh(IElementParameter param, boolean check) {
    }

    /**
     * Casts to DSQLMapElemBase, so an element of any other type throws ClassCastException.
     */
    protected void setName(DSQLMapElem mapElem, String name) {
	((DSQLMapElemBase) mapElem).setName(name);
    }

    /**
     * Same cast as setName, here setting the element's DSQL fragment text.
     */
    protected void setFragment(DSQLMapElem mapElem, String fragment) {
	((DSQLMapElemBase) mapElem).setDsqlFragment(fragment);
    }

    @Override
    public void setAdditionalHeightSize(int height) {
	// Ignored
    }

    /**
     * False before createControl and after internalDispose, when editor is null.
     */
    @Override
    public boolean isParamExprEditorVisible() {
	return editor != null ? editor.isParamExprEditorVisible() : false;
    }

    /**
     * Requires a live editor; there is no null check here.
     */
    @Override
    public void setParamExprEditorVisible(boolean paramExprEditorVisible) {
	editor.setParamExprEditorVisible(paramExprEditorVisible);
    }

    /**
     * Needs a live editor, a non-empty script, a stored sample path and an existing file at that
     * path; any missing item gives false.
     */
    @Override
    public boolean canTestRun() {
	if (editor != null && !editor.getDsqlScript().isEmpty() && model.hasInputSampleFilePath()) {
	    File file = getFile(model.getInputSampleFilePath());
	    if (file != null && file.exists()) {
		return true;
	    } else {
		return false;
	    }

	}
	return false;
    }

    /**
     * If unsupported parameterized expressions are present, only a message is shown and no
     * interpreter runs. Otherwise Java calls are prepared, a fresh class loader is set, the
     * test-run script and sample content are evaluated, and the result or error plus the execution
     * status go to the dialog.
     */
    @Override
    public void testRun() {
	String result = null;
	String execStatus = null;
	if (hasUnsupportedParamExprDefinitions()) {
	    result = Messages.getMessage("DsqlScriptEditorController.testRun.unsupportedParamExpr");
	    execStatus = EMPTY_SCRIPT;
	} else {
	    if (isAllowedJavaCall()) {
		checkJavaCallReady();
	    }
	    // The flags and the context-variable function are set again on each run, so every run
	    // reflects the current Java-call option.
	    ExprLangContext dselContext = DSLContextProvider.getDselContext();
	    dselContext.setJavaCallAllowed(isAllowedJavaCall());
	    dselContext.setExprValueFactory(null);
	    dselContext.getFunctions().put("getContextVariable".toLowerCase(), new GetContextVariableFunction());
	    try {
		// Each test run closes the previous loader and builds a new one from the current project
		// classpath. If building it throws, the field stays null, no Java class loader is set on
		// the context and the error is shown.
		closeTestRunClassLoader();
		testRunClassLoader = ClasspathModel.getClassPathClassLoader(getCurrentProject(),
			ClasspathModel.getClasspathList(getCurrentProject()), ClasspathModel.class.getClassLoader());
		dselContext.setJavaClassLoader(testRunClassLoader);
	    } catch (MalformedURLException | URISyntaxException | CoreException e) {
		MessageDialog.openError(editor.getControl().getShell(),
			Messages.getMessage("DsqlScriptEditorController.testRun.dialog.title"), e.toString());
	    }
	    // The interpreter is built on the same context, so it sees the class loader and functions
	    // set above.
	    JsonMqlInterpreterContext jsonInterpreterContext = JsonMqlInterpreterContextFactory.create(dselContext);
	    jsonInterpreterContext.setInterpreterConfig(getInterpreterConfig());
	    JsonMqlInterpreter jsonInterpreter = JsonMqlInterpreterFactory.create(jsonInterpreterContext);
	    String scriptForTestRun = getScriptForTestRun();
	    jsonInterpreter.setScript(scriptForTestRun);
	    jsonInterpreter.setMqlSchemaBuilderMode(MqlSchemaBuilderMode.FULL);
	    // Input is bound under the model's input name; getInputContent gives null when the file
	    // cannot be read.
	    jsonInterpreter.setInput(model.getInputName(), getInputContent());
	    try {
		result = jsonInterpreter.evalAsString();
	    } catch (MqlInterpreterException e) {
		DSLException.LocationAdapter locationAdapter = null;
		long fullLines = scriptForTestRun.lines().count();
		String visibleFragment = getDsqlMap().getOutputMapElem().getDsqlFragment();
		if (visibleFragment != null) {
		    long visibleLines = visibleFragment.lines().count();
		    if (visibleLines < fullLines) {
			// Shift error lines so they match the visible fragment
			int delta = (int) (fullLines - visibleLines);
			locationAdapter = new DSLException.LocationAdapter() {
			    @Override
			    public Location adapt(Location loc) {
				return loc.getLine() > delta ? new Location(loc.getLine() - delta, loc.getColumn())
					: loc;
			    }
			};
		    }
		}
		String message = e.getFullMessage(locationAdapter);
		// Falls back to the exception's toString when the full message is null or empty.
		result = message != null && !message.isEmpty() ? message : e.toString();
	    }
	    // Status items are printed both after success and after an interpreter error.
	    execStatus = MqlExecutionStatusUtils.print(jsonInterpreter.getContext().getExecutionStatus().getStatusItems());
	}

	// The dialog is created before sizing because its shell only exists after create.
	TestRunResultDialog dialog = new TestRunResultDialog(editor.getControl().getShell(), result, execStatus);
	dialog.create();
	dialog.getShell().setSize(TEST_RUN_DIALOG_WIDTH, TEST_RUN_DIALOG_HEIGHT);
	dialog.getShell().setText(Messages.getMessage("DsqlScriptEditorController.testRun.dialog.title"));
	dialog.open();
    }

    /**
     * Reads the whole file as UTF-8 text through Files.readString; an IOException gives null.
     */
    protected String getInputContent() {
	File inputSampleFile = getFile(model.getInputSampleFilePath());
	try {
	    return Files.readString(inputSampleFile.toPath());
	} catch (IOException e) {
	    return null;
	}
    }

    /**
     * A failed build or check shows its error but does not stop testRun, which goes on without the
     * flag set and retries on the next run.
     */
    protected void checkJavaCallReady() {
	// The flag is set once the build and the classpath check succeed. It is only reset in
	// internalDispose, so a successful build runs at most once per control lifetime.
	if (!javaCallReady) {
	    try {
		JavaBuildProviderManager.build(new NullProgressMonitor());
		IProject project = getCurrentProject();
		TransformTestRunClassPathUtil.check(project);
		javaCallReady = true;
	    } catch (Exception e) {
		MessageDialog.openError(Display.getDefault().getActiveShell(),
			Messages.getMessage("DsqlScriptEditorController.testRun.dialog.title"), e.toString());
	    }
	}
    }

    /**
     * Maps the current project's technical label to the workspace project of the same name.
     */
    private IProject getCurrentProject() {
	Project currentProject = ProjectManager.getInstance().getCurrentProject();
	return ResourcesPlugin.getWorkspace().getRoot().getProject(currentProject.getTechnicalLabel());
    }

    /**
     * Errors on close are ignored; the field is always nulled, so the next run builds a new
     * loader.
     */
    private void closeTestRunClassLoader() {
	if (testRunClassLoader != null) {
	    try {
		testRunClassLoader.close();
	    } catch (IOException e) {
	    }
	    testRunClassLoader = null;
	}
    }

    /**
     * Managers that were never created, such as the debug one without the dev activity, are
     * skipped.
     */
    protected void refreshToolbars() {
	if (dsqlEditorToolbarMgr != null) {
	    UpdatableAction.updateActions(dsqlEditorToolbarMgr);
	}
	if (testRunToolbarMgr != null) {
	    UpdatableAction.updateActions(testRunToolbarMgr);
	}
	if (debugToolbarMgr != null) {
	    UpdatableAction.updateActions(debugToolbarMgr);
	}
    }

    /**
     * Every getter reads live state at call time, so a command that was created earlier still sees
     * the current parameter value and script.
     */
    public DsqlPtyInfoProvider getDsqlPtyInfoProvider() {
	if (dsqlPtyInfoProvider == null) {
	    dsqlPtyInfoProvider = new DsqlPtyInfoProvider() {

		@Override
		public String getPtyName() {
		    return curParameter.getName();
		}

		@Override
		public String getPtyValue() {
		    return getParameterValue();
		}

		@Override
		public IElement getElement() {
		    return elem;
		}

		@Override
		public String getDsqlScript() {
		    return getFullScript();
		}
	    };
	}
	return dsqlPtyInfoProvider;
    }

    /**
     * Created once and reused by every test run until internalDispose clears it.
     */
    protected InterpreterConfig getInterpreterConfig() {
	if (interpreterConfig == null) {
	    interpreterConfig = new DsqlInterpreterConfig();
	}
	return interpreterConfig;
    }

    /**
     * Gives commands access to the element and its parameter without depending on the controller.
     */
    public interface DsqlPtyInfoProvider {
	IElement getElement();

	String getPtyName();

	String getPtyValue();

	String getDsqlScript();
    }

    /**
     * Lets actions push their own DsqlCommand so the stack listener refreshes widgets as it does
     * for built-in changes.
     */
    public void execute(DsqlCommand command) {
	getStudioCommandStack().execute(command);
    }

    /**
     * Undo and redo act on the whole shared stack, not only on this section's commands.
     */
    @Override
    public boolean canUndo() {
	return getStudioCommandStack().canUndo();
    }

    @Override
    public void undo() {
	getStudioCommandStack().undo();
    }

    @Override
    public boolean canRedo() {
	return getStudioCommandStack().canRedo();
    }

    @Override
    public void redo() {
	getStudioCommandStack().redo();
    }

    /**
     * False when there is no main query node, for example when the fragment type is not one of the
     * three query forms.
     */
    public boolean hasUnsupportedParamExprDefinitions() {
	AbstractQueryNode mainQueryNode = getMainQueryNode();
	return mainQueryNode != null ? mainQueryNode.hasParameterizedWithNodes() : false;
    }

    /**
     * Picks the query node for full, partial or conditional partial fragments; any other type, or
     * no parsed fragment, gives null.
     */
    protected AbstractQueryNode getMainQueryNode() {
	FragmentNode fragmentNode = dsqlModelCache.getMainFragmentNode();
	AbstractQueryNode queryNode = null;
	if (fragmentNode != null) {
	    FragmentNode.Type fragmentType = fragmentNode.getType();
	    switch (fragmentType) {
	    case FULL_QUERY:
		queryNode = fragmentNode.getQueryNode();
		break;
	    case PARTIAL_QUERY:
		queryNode = (AbstractQueryNode) fragmentNode.getPartialQueryNode();
		break;
	    case CONDITIONAL_PARTIAL_QUERY:
		queryNode = (AbstractQueryNode) fragmentNode.getConditionalPartialQueryNode();
		break;
	    default:
		break;
	    }
	}
	return queryNode;
    }

    /**
     * Case-insensitive, so "Total" and "total" count as the same name.
     */
    protected boolean isDefined(String name, Collection<String> names) {
	// Ignore case
	return names.stream().anyMatch(n -> n.equalsIgnoreCase(name));
    }

    /**
     * Turns each parameterized-with node of the main query into a parameterized expression
     * definition and removes those nodes from the output fragment. All steps go into one composite
     * operation executed once, so a single undo reverts the whole change. Needs a non-null main
     * query node, as hasUnsupportedParamExprDefinitions reports.
     */
    public void migrateUnsupportedParamExprDefinitions() {
	DSQLMap dsqlMap = getDsqlMap();

	DsqlScript dsqlScript = new DsqlScript();
	String mainFragment = dsqlMap.getOutputMapElem().getDsqlFragment();
	dsqlScript.setScript(mainFragment);

	AbstractQueryNode mainQueryNode = getMainQueryNode();
	List<ParameterizedWithNode> parameterizedWithNodes = mainQueryNode.getParameterizedWithNodes();

	// Example: nodes named f and f, with f already defined in the map, give f2 for the first node
	// and f3 for the second, because f2 is now among the earlier names.
	String[] paramExprNames = new String[parameterizedWithNodes.size()];
	// Make sure that the parameterized expression names are unique
	for (int i = 0; i < parameterizedWithNodes.size(); i++) {
	    String name = parameterizedWithNodes.get(i).getMethodName();
	    // A view of the names chosen so far; the unset slots from i onward are excluded, so no
	    // null is compared.
	    Collection<String> updatedNames = Arrays.asList(paramExprNames).subList(0, i);
	    if (dsqlMap.hasParameterizedExprDefinition(name) || isDefined(name, updatedNames)) {
		int suffixIndex = 2;
		String updatedName = name + suffixIndex;
		while (dsqlMap.hasParameterizedExprDefinition(updatedName) || isDefined(updatedName, updatedNames)) {
		    suffixIndex++;
		    updatedName = name + suffixIndex;
		}
		name = updatedName;
	    }
	    paramExprNames[i] = name;
	}
	CompositeParamExprOperation mainCompoOp = new CompositeParamExprOperation(editorServices, getUndoContext(),
		Messages.getMessage("DsqlScriptEditorController.migrateParamExprs"), paramExprNames) {
	    // Forces a refresh and an update on every event, even if the map content ends up equal.
	    @Override
	    public boolean needRefresh(OperationEventType eventType) {
		// Even if the content of the map has not changed
		return true;
	    }

	    @Override
	    public boolean forceUpdate(OperationEventType eventType) {
		return true;
	    }

	    // Done or redone counts as creating parameter expressions; an undo counts as deleting
	    // them.
	    @Override
	    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
		return eventType.isDoneOrRedone() ? DsqlOperationUpdatePolicy.UpdateKind.CREATE_PARAM_EXPR
			: DsqlOperationUpdatePolicy.UpdateKind.DELETE_PARAM_EXPR;
	    }
	};
	// Walks the same list in the same order as the naming loop, so paramIndex lines up with
	// paramExprNames.
	int paramIndex = 0;
	for (ParameterizedWithNode paramWithNode : parameterizedWithNodes) {
	    String name = paramExprNames[paramIndex++];
	    DSQLParamExprDefinition paramExprDef = new DSQLParamExprDefinition(name);
	    if (paramWithNode.hasParameters()) {
		for (int i = 0; i < paramWithNode.getNbrOfParameters(); i++) {
		    ELNode paramNode = paramWithNode.getParameterNode(i);
		    paramExprDef.addParameter(paramNode.getImage());
		}
	    }
	    // The definition's body is the trimmed text of the node's content range; if the offsets
	    // are invalid, no paste operation is added for that node.
	    Range contentRange = paramWithNode.getContentRange();
	    int[] offsets = DsqlMapServicesUtils.getRangeOffsets(dsqlScript, contentRange);
	    String content = getContent(dsqlScript, offsets);
	    if (content != null) {
		paramExprDef.setContent(content.trim());
	    } else {
		paramExprDef = null;
	    }
	    if (paramExprDef != null) {
		PasteParamExprOperation pasteOp = new PasteParamExprOperation(editorServices, getUndoContext(),
			paramExprDef);
		mainCompoOp.add(pasteOp);
	    }
	}
	// Keeps only the text between the nodes' full ranges. Example: "A [p1] B [p2] C", with the
	// bracketed parts as full ranges, becomes "A  B  C" before trimming. Gaps are taken in list
	// order, and a node starting before the current index adds nothing.
	StringBuilder buf = new StringBuilder();
	int index = 0;
	for (ParameterizedWithNode paramWithNode : parameterizedWithNodes) {
	    Range fullRange = paramWithNode.getFullRange();
	    int[] offsets = DsqlMapServicesUtils.getRangeOffsets(dsqlScript, fullRange);
	    if (index < offsets[0]) {
		// Space outside a property expression (or previous non
		// property expression)
		appendContent(buf, dsqlScript, index, offsets[0]);
	    }
	    index = offsets[1];
	}
	// Copies whatever follows the last node.
	if (index < dsqlScript.getLength()) {
	    // Space outside a property expression (or previous non property
	    // expression)
	    appendContent(buf, dsqlScript, index, dsqlScript.getLength());
	}
	final String cleanedFragment = buf.toString().trim();
	// Added last, so the fragment is rewritten after all definitions are pasted inside the same
	// composite.
	SetFragmentOperation updateMainFragOp = new SetFragmentOperation(editorServices, getUndoContext(),
		dsqlMap.getOutputMapElem(), cleanedFragment);
	mainCompoOp.add(updateMainFragOp);

	// Runs through the editor's operations and OperationHistory.execute, so it becomes one
	// undoable command on the stack.
	editor.getDsqlOperations().executeDsqlOperation(mainCompoOp);
    }

    /**
     * Ranges that cannot be read are skipped instead of failing the whole rebuild.
     */
    protected void appendContent(StringBuilder buf, DsqlScript dsqlScript, int offset1, int offset2) {
	String content = getContent(dsqlScript, offset1, offset2);
	if (content != null) {
	    buf.append(content);
	}
    }

    protected String getContent(DsqlScript dsqlScript, int[] offsets) {
	return getContent(dsqlScript, offsets[0], offsets[1]);
    }

    /**
     * Length is offset2 minus offset1; a BadLocationException from the document gives null.
     */
    protected String getContent(DsqlScript dsqlScript, int offset1, int offset2) {
	try {
	    return dsqlScript.get(offset1, offset2 - offset1);
	} catch (BadLocationException e) {
	    return null;
	}
    }

    /**
     * An empty or null script leaves the clipboard unchanged; the clipboard object is disposed
     * even when setting its contents throws.
     */
    public void copyFullScriptToClipboard(boolean forTestRun, boolean withAnnotationsAndComments) {
	String value = generateParameterValue(forTestRun, withAnnotationsAndComments);
	if (value == null || value.isEmpty()) {
	    return;
	}
	// Prefers the display of the calling thread and falls back to the default display.
	Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
	Clipboard cb = new Clipboard(display);
	try {
	    TextTransfer textTransfer = TextTransfer.getInstance();
	    cb.setContents(new Object[] { value }, new Transfer[] { textTransfer });
	} finally {
	    cb.dispose();
	}
    }

    /**
     * Debug view: dumps the input context tree of the editor's map as indented text in a dialog.
     */
    public void createInputContextHierarchy() {
	InputDsqlMapContext rootInputContext = editor.getDsqlMapContext().getRootInputContext();
	StringBuilder buf = new StringBuilder();
	populateInputContextHierarchy(rootInputContext, buf, 0);
	String content = buf.toString();

	DebugDialog dialog = new DebugDialog(editor.getControl().getShell(), content);
	dialog.create();
	dialog.getShell().setSize(DEBUG_DIALOG_WIDTH, DEBUG_DIALOG_HEIGHT);
	dialog.getShell().setText(Messages.getMessage("DsqlScriptEditorController.debug.dialog.input.context.hierarchy.title"));
	dialog.open();
    }

    /**
     * Indents two spaces per depth level and writes each context, its scope range and a newline,
     * then recurses into children at the next depth.
     */
    protected void populateInputContextHierarchy(InputDsqlMapContext inputContext, StringBuilder buf, int indent) {
	for (int i = 0; i < indent; i++) {
	    buf.append("  ");
	}
	buf.append(inputContext);
	buf.append(" - ");
	buf.append("Scope [");
	Range scope = inputContext.getScope();
	buf.append(scope);
	buf.append("]");
	buf.append("\n");
	if (inputContext.hasChildren()) {
	    for (InputDsqlMapContext childCtx : inputContext.getChildren()) {
		populateInputContextHierarchy(childCtx, buf, indent + 1);
	    }
	}
    }

    /**
     * Both copy actions include annotations and comments; the first is prepared for a test run,
     * the second is not.
     */
    protected void fillDebugEditorToolbar(ToolBarManager toolbarManager) {
	toolbarManager.add(new CopyFullScriptToClipboardAction(this, true, true));
	toolbarManager.add(new CopyFullScriptToClipboardAction(this, false, true));
	toolbarManager.add(new Separator());
	toolbarManager.add(new CreateInputContextHierarchyAction(this));
    }

    /**
     * Removes the listeners first, then disposes the cache, editor and services and resets lazy
     * state, so a later createControl starts clean. Requires editor, cache and services to be
     * non-null.
     */
    protected void internalDispose() {
	if (contextListener != null) {
	    contextManager.removeContextListener(contextListener);
	    this.contextListener = null;
	}
	if (studioCommandStack != null && commandListener != null) {
	    studioCommandStack.removeCommandStackEventListener(commandListener);
	    commandListener = null;
	}
	dsqlModelCache.dispose();
	dsqlModelCache = null;
	editor.dispose();
	editor = null;
	editorServices.clearDsqlMapServices();
	editorServices = null;
	operationHistory = null;
	studioCommandStack = null;
	interpreterConfig = null;
	// Reset here so that the next control runs the Java build and classpath check again.
	javaCallReady = false;
	closeTestRunClassLoader();
    }

    /**
     * Only disposes when an editor exists, so a second dispose or a dispose without createControl
     * does not reach internalDispose.
     */
    @Override
    public void dispose() {
	if (editor != null) {
	    internalDispose();
	}
	super.dispose();
    }

    /**
     * Interpreter settings for test runs: three extra annotation definitions, no annotation
     * extension class loader, and dummy datum enabled.
     */
    private static class DsqlInterpreterConfig implements InterpreterConfig {
	private List<DsqlAnnotationDef> extraAnnotations;

	public DsqlInterpreterConfig() {
	    this.extraAnnotations = new ArrayList<>();
	    extraAnnotations.add(new InputInfoAnnotationDef());
	    extraAnnotations.add(new ContextVariableAnnotationDef());
	    extraAnnotations.add(new ContextAnnotationDef());
	}

	@Override
	public ClassLoader getAnnotationExtensionClassLoader() {
	    return null;
	}

	@Override
	public List<DsqlAnnotationDef> getExtraAnnotations() {
	    return extraAnnotations;
	}

	@Override
	public boolean isDummyDatumEnabled() {
	    return true;
	}
    }

    /**
     * Operation history that keeps no stack of its own: execute wraps each operation in a
     * DsqlOperationCommand on the GEF command stack, undo and redo delegate to that stack, and a
     * stack listener turns stack events back into operation notifications.
     */
    public class OperationHistory extends AbstractDsqlOperationHistory {
	private CommandStackEventListener cmdStackEventListener;

	@Override
	public void addOperationListener(DsqlOperations.DsqlOperationListener listener) {
	    // Only one stack listener is registered, however many operation listeners are added.
	    super.addOperationListener(listener);
	    // Ensure that the listeners are notified from the Studio command
	    // stack (e.g. undo / redo)
	    if (cmdStackEventListener == null) {
		cmdStackEventListener = new CommandStackEventListener() {
		    @Override
		    public void stackChanged(CommandStackEvent event) {
			int eventType = event.getDetail();
			Command command = event.getCommand();
			if (command instanceof DsqlOperationCommand) {
			    DsqlOperationCommand dsqlCommand = (DsqlOperationCommand) command;
			    DsqlOperation operation = dsqlCommand.getOperation();
			    OperationEventType opEventType = getDsqlOpEventType(eventType);
			    if (opEventType != null && hasCurrentUndoContext(operation)) {
				// Only if the command operation is on the
				// same context
				notifyDsqlOperationListeners(operation, opEventType);
			    }
			}
		    }
		};
		getStudioCommandStack().addCommandStackEventListener(cmdStackEventListener);
	    }
	}

	/**
	 * Maps post-execute, post-redo and post-undo to DONE, REDONE and UNDONE; all other events,
	 * pre-events included, give null and are not forwarded.
	 */
	protected OperationEventType getDsqlOpEventType(int eventType) {
	    switch (eventType) {
	    case CommandStack.POST_EXECUTE:
		return OperationEventType.DONE;
	    case CommandStack.POST_REDO:
		return OperationEventType.REDONE;
	    case CommandStack.POST_UNDO:
		return OperationEventType.UNDONE;
	    default:
		break;
	    }
	    return null;
	}

	@Override
	public void execute(DsqlOperation operation) {
	    // The provider lets the command reach the element and parameter it changes.
	    DsqlOperationCommand command = new DsqlOperationCommand(operation, getDsqlPtyInfoProvider());
	    getStudioCommandStack().execute(command);
	}

	@Override
	public boolean canUndo() {
	    return getStudioCommandStack().canUndo();
	}

	@Override
	public void undo() {
	    getStudioCommandStack().undo();
	}

	@Override
	public boolean canRedo() {
	    return getStudioCommandStack().canRedo();
	}

	@Override
	public void redo() {
	    getStudioCommandStack().redo();
	}

	/**
	 * Always throws; history is owned by the shared command stack.
	 */
	@Override
	public void clear() {
	    // We rely on the Studio command stack so this method is
	    // unsupported here
	    throw new UnsupportedOperationException();
	}

	@Override
	public void dispose() {
	    // Removes the listener only while the outer cached stack is still set.
	    if (cmdStackEventListener != null && studioCommandStack != null) {
		studioCommandStack.removeCommandStackEventListener(cmdStackEventListener);
		cmdStackEventListener = null;
	    }
	    super.dispose();
	}
    }
}
