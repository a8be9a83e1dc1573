/*
 * Hosts a DSQL script editor in an Eclipse view, paired with a JSON input sample file and an input
 * name. When the file or the name changes, the input element of the editor's DSQLMap is rebuilt
 * and the editor content is reset. createPartControl builds the input controls, then two toolbars,
 * then the editor, so the holder queries return false while the editor is still null. The view is
 * also the editor's holder: toolbar actions call canUndo, undo, canTestRun, testRun and the like.
 * testRun generates the full script, reads the sample as UTF-8, evaluates it with a JSON MQL
 * interpreter and shows the result and status in a dialog.
 */
package org.talend.transform.dsql.script.editor.view;

import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;
import com.valtano.util.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;
import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.mql.interpreter.MqlInterpreterException;
import org.talend.maplang.mql.interpreter.impl.MqlExecutionStatusUtils;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreter;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterFactory;
import org.talend.maplang.mql.schema.impl.MqlSchemaBuilderMode;
import org.talend.transform.common.ui.text.IValueChangeListener;
import org.talend.transform.common.ui.text.TextValidator;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenException;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorHolder;
import org.talend.transform.dsql.script.editor.actions.ShowHideParamExprEditorAction;
import org.talend.transform.dsql.script.editor.actions.TestRunAction;
import org.talend.transform.dsql.script.editor.map.DsqlInputMapElemGenerator;
import org.talend.transform.dsql.script.editor.utils.TestRunResultDialog;
import org.talend.transform.dsql.script.editor.view.actions.RedoAction;
import org.talend.transform.dsql.script.editor.view.actions.UndoAction;
import org.talend.transform.dsql.script.editor.viewer.DsqlScriptEditorHolderKeyBindingsConfigurer;

public class DsqlScriptEditorDebugView extends ViewPart implements DsqlScriptEditorHolder {

	public static final String ID = "org.talend.transform.dsql.script.editor.view.DsqlScriptEditorView";

	/**
	 * Pixel size applied to the result dialog's shell after it is created.
	 */
	private static final int TEST_RUN_DIALOG_WIDTH = 600;
	private static final int TEST_RUN_DIALOG_HEIGHT = 600;

	/**
	 * Also used as the empty sample path and as the empty test-run result.
	 */
	public static final String EMPTY_SCRIPT = "";

	private Composite composite;

	/**
	 * inputSampleFilePath is what the read-only text shows, and inputSampleFile is the File built
	 * from it. inputSampleFile is null when no file is chosen, and it decides whether maps are
	 * rebuilt and whether a test run is allowed.
	 */
	private Text inputSampleFileText;
	private static final String NO_INPUT_SAMPLE_FILE_PATH = EMPTY_SCRIPT;
	private String inputSampleFilePath = NO_INPUT_SAMPLE_FILE_PATH;
	private File inputSampleFile;

	private static final String DEFAULT_INPUT_NAME = "in";
	
	private Text inputNameText;
	private TextValidator inputNameTextValidator;
	/**
	 * The name carried by the input element of the map and the name under which the interpreter
	 * receives the sample content.
	 */
	private String inputName = DEFAULT_INPUT_NAME;
	private Button syncButton;
	/**
	 * When true, picking a file renames the input after the file. It is mirrored by syncButton's
	 * toggle state.
	 */
	private boolean inputNameSync;

	private DsqlScriptEditor editor;
	
	private ToolBarManager leftToolbarMgr;
	private ToolBarManager rightToolbarMgr;

	@Override
	public void createPartControl(Composite parent) {

		// Zero margins let the editor and toolbars reach the view edges.
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		// Four columns give two rows: a label, the path text, and the select and open buttons;
		// then a label, the name text, the sync toggle and the reset button.
		Composite topCompo = new Composite(composite, SWT.NONE);
		layout = new GridLayout(4, false);
		topCompo.setLayout(layout);
		topCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(topCompo, SWT.NONE);
		label.setText("Input sample file:");
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		// Read-only, so the path changes only through the file dialog or clear.
		inputSampleFileText = new Text(topCompo, SWT.BORDER | SWT.READ_ONLY);
		inputSampleFileText.setText(inputSampleFilePath);
		inputSampleFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button selectInputFileButton = new Button(topCompo, SWT.PUSH);
		selectInputFileButton.setText("...");
		String selectToolTipText = "Select a JSON input file in order to enable Test Run and to enrich completion proposals with input paths";
		selectInputFileButton.setToolTipText(selectToolTipText);
		selectInputFileButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		selectInputFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectInputSampleFile();
			}
		});
		
		Button openInputFileButton = new Button(topCompo, SWT.PUSH);
		openInputFileButton.setText("Open");
		String openToolTipText = "Open the selected input file (only works for file present in the current project)";
		openInputFileButton.setToolTipText(openToolTipText);
		openInputFileButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		openInputFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openInputSampleFile();
			}
		});		
		
		label = new Label(topCompo, SWT.NONE);
		label.setText("Input name:");
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		inputNameText = new Text(topCompo, SWT.BORDER);
		inputNameText.setText(inputName);
		inputNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Following the JFace contract, null means valid and a string is the error shown. The name
		// is trimmed first, so "  " is rejected as empty rather than as invalid.
		IInputValidator inputNameValidator = new IInputValidator() {
			@Override
			public String isValid(String newName) {
				String name = newName.trim();
				if (name.isEmpty()) {
					return "Input name cannot be null or empty";
				} else if (!ParamExprUtils.isNameValid(name)) {
					return "Invalid input name";
				}
				return null;
			}
		};
		
		// Stores the new name. The map is rebuilt and the editor reset only when a sample file is
		// selected. Otherwise only the field changes, and the next rebuild picks it up.
		IValueChangeListener nameChangeListener = new IValueChangeListener() {
			@Override
			public void onValueChange(String oldValue, String newValue) {
				DsqlScriptEditorDebugView.this.inputName = newValue;
				if (inputSampleFile != null) {
					updateDSQLMap(editor.getDsqlMap(), inputSampleFile);
					reset();
				}
			}
		};
		
		inputNameTextValidator = new TextValidator(
				inputNameText, SWT.TOP | SWT.LEFT, 
				inputNameValidator, nameChangeListener,
				DsqlScriptEditorViewActivator.getImage(DsqlScriptEditorViewImages.ERROR_OVERLAY_KEY)
		);
		inputNameTextValidator.setActive(true);
		
		syncButton = new Button(topCompo, SWT.TOGGLE);
		String syncToolTipText = "Enable synchronization between input name and selected input file.\n" + 
				"When synchronized, the input name is automatically defined with the name of the input file";
		syncButton.setToolTipText(syncToolTipText);
		syncButton.setImage(DsqlScriptEditorViewActivator.getImage(DsqlScriptEditorViewImages.SYNC_NAME_KEY));
		syncButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		syncButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setInputNameSync(syncButton.getSelection());
			}
		});		
		syncButton.setSelection(inputNameSync);
		
		Button resetButton = new Button(topCompo, SWT.PUSH);
		resetButton.setText("Reset");
		String resetToolTipText = "Reset the input name (to default name '" + DEFAULT_INPUT_NAME + "')";
		resetButton.setToolTipText(resetToolTipText);
		resetButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		resetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetInputName();
			}
		});		
		
		// The toolbars are created before the editor exists. This is why refreshToolbars and the
		// can* methods must cope with a null editor.
		initToolBars(composite);
		
		editor = new DsqlScriptEditor(false) {
			@Override
			protected void setupDsqlViewerKeyBindings(DocViewer dsqlViewer) {
				new DsqlScriptEditorHolderKeyBindingsConfigurer(DsqlScriptEditorDebugView.this, dsqlViewer).configure();
			}
		};
		
		// Starts with a placeholder input named after inputName and an empty output script.
		editor.setup(initDsqlMap(EMPTY_SCRIPT));
		
		Control control = editor.createControl(composite);
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Each executed operation re-evaluates the toolbar actions, so undo, redo and test run
		// enablement follow the history and the script.
		editor.getDsqlOperationHistory().addOperationListener(new DsqlOperations.DsqlOperationListener() {
			@Override
			public void onOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
				refreshToolbars();
			}
		});
		
		refreshToolbars();
	}
	
	@Override
	public DsqlScriptEditor getEditor() {
		return editor;
	}
	
	/**
	 * A cancelled dialog returns null and leaves everything unchanged. The name is synced before
	 * the rebuild because the generator names the element from inputName. For example, picking
	 * /data/orders.json with sync on yields an input element named orders, built from that file.
	 */
	private void selectInputSampleFile() {
	
		FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
		String filePath = dialog.open();
		
		if (filePath == null || filePath.isEmpty()) {
			return;
		}
		
		inputSampleFilePath = filePath;
		inputSampleFileText.setText(inputSampleFilePath);
		inputSampleFile = getFile(inputSampleFilePath);
		
		if (inputNameSync) {
			syncInputName();
		}
		
		updateDSQLMap(editor.getDsqlMap(), inputSampleFile);
		reset();
	}

	/**
	 * Turning sync off only clears the flag. Turning it on rebuilds only when the name actually
	 * changed: with orders.json selected and the name already orders, nothing is rebuilt.
	 */
	private void setInputNameSync(boolean sync) {
		
		inputNameSync = sync;

		if (sync) {
			if (syncInputName()) {
				updateDSQLMap(editor.getDsqlMap(), inputSampleFile);
				reset();
			}
		}
	}
	
	/**
	 * Returns true only when inputName changed. Without a file, or when the base name is not a
	 * valid name, the name stays as it is and false is returned.
	 */
	private boolean syncInputName() {
		
		boolean changed = false;
		String oldInputName = inputName;
		
		if (inputSampleFile != null) {
			String fileName = inputSampleFile.getName();
			// The input name becomes the file name without its extension, e.g. orders.json gives
			// orders, when that is a valid input name.
			String syncedName = FilenameUtils.removeExtension(fileName);
			if (ParamExprUtils.isNameValid(syncedName)) {
				inputName = syncedName;
				if (!inputName.equals(oldInputName)) {
					changed = true;
				}
				inputNameText.setText(inputName);
			}
		}
		
		return changed;
	}

	/**
	 * Always switches sync off, even when the name is already the default. The map is rebuilt only
	 * if the name differs, e.g. orders becomes in.
	 */
	private void resetInputName() {
		
		inputNameSync = false;
		syncButton.setSelection(false);
		
		if (!DEFAULT_INPUT_NAME.equals(inputName)) {
			inputName = DEFAULT_INPUT_NAME;
			inputNameText.setText(inputName);
			updateDSQLMap(editor.getDsqlMap(), inputSampleFile);
			reset();
		}
	}

	/**
	 * Called after each map rebuild so the editor content matches the new input and the toolbars
	 * follow.
	 */
	private void reset() {
		editor.clear();
		editor.initContent();
		refreshToolbars();
	}
	
	/**
	 * A blank path such as "  " gives null. Existence is not checked here; canTestRun does that.
	 */
	private File getFile(String filePath) {
		if (filePath == null || filePath.trim().isEmpty()) {
			return null;
		}
		return new File(filePath);
	}
	
	/**
	 * getFileForLocation maps an absolute path to a workspace resource and gives null for a path
	 * outside the workspace. Such files, missing files and editor failures simply leave nothing
	 * opened.
	 */
	private void openInputSampleFile() {
	
		if (inputSampleFilePath == null || inputSampleFilePath.trim().isEmpty()) {
			return;
		}
		IPath path = new Path(inputSampleFilePath);
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile file = root.getFileForLocation(path);
		
		if (file == null || ! file.exists()) {
			return;
		}
	
		FileEditorInput input = new FileEditorInput(file);
		try {
			getWorkbenchPage().openEditor(input, "org.eclipse.ui.DefaultTextEditor");
		} catch (PartInitException e) {
			return;
		}
	}
	
	/**
	 * A two-column row: the left toolbar stays at the start, while the right one takes the
	 * remaining width and aligns to the end, putting test run at the right edge.
	 */
	private void initToolBars(Composite parent) {
		
		Composite toolbarCompo = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		toolbarCompo.setLayout(layout);
		toolbarCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite leftToolbarCompo = new Composite(toolbarCompo, SWT.NONE);
		leftToolbarCompo.setLayout(new GridLayout());
		leftToolbarCompo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		ToolbarBuilder leftToolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
			@Override
			public void fillToolBar(ToolBarManager toolbarManager) {
				fillLeftToolbar(toolbarManager);
			}
		}, SWT.DEFAULT);
		
		leftToolbarMgr = leftToolbarBuilder.createToolBarManager(leftToolbarCompo);
		
		Composite rightToolbarCompo = new Composite(toolbarCompo, SWT.NONE);
		rightToolbarCompo.setLayout(new GridLayout());
		rightToolbarCompo.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		
		ToolbarBuilder rightToolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
			@Override
			public void fillToolBar(ToolBarManager toolbarManager) {
				fillRightToolbar(toolbarManager);
			}
		}, SWT.DEFAULT);
		
		rightToolbarMgr = rightToolbarBuilder.createToolBarManager(rightToolbarCompo);
	}
	
	/**
	 * Each action gets this view as its holder and queries it through the can* methods.
	 */
	private void fillLeftToolbar(ToolBarManager toolbarManager) {
		toolbarManager.add(new UndoAction(this));
		toolbarManager.add(new RedoAction(this));
		toolbarManager.add(new Separator());
		toolbarManager.add(new ShowHideParamExprEditorAction(this));
	}
	
	private void fillRightToolbar(ToolBarManager toolbarManager) {
		toolbarManager.add(new TestRunAction(this));
	}
	
	/**
	 * The managers are null until initToolBars has run.
	 */
	protected void refreshToolbars() {
		if (leftToolbarMgr != null) {
			UpdatableAction.updateActions(leftToolbarMgr);
		}
		if (rightToolbarMgr != null) {
			UpdatableAction.updateActions(rightToolbarMgr);
		}
	}
	
	/**
	 * Returns false until createPartControl has built the editor.
	 */
	@Override
	public boolean isParamExprEditorVisible() {
		return editor != null ? editor.isParamExprEditorVisible() : false;
	}
	
	@Override
	public void setParamExprEditorVisible(boolean paramExprEditorVisible) {
		editor.setParamExprEditorVisible(paramExprEditorVisible);
	}
	
	@Override
	public void setFocus() {
		editor.setFocus();
	}
	
	/**
	 * Both ends start as unknown placeholder refs. Only the input is named, and the script lives
	 * in the output's DSQL fragment.
	 */
	protected DSQLMap initDsqlMap(String script) {
		
		DSQLMap map = new DSQLMap();

		DSQLMapRef inputMapElem = DsqlMapElemUtils.getUnknownRef(map.getFactory());
		setName(inputMapElem, inputName);
		map.setInputMapElem(inputMapElem);
		
		DSQLMapRef outputMapElem = DsqlMapElemUtils.getUnknownRef(map.getFactory());
		map.setOutputMapElem(outputMapElem);
		outputMapElem.setDsqlFragment(script);
		
		return map;
	}
	
	/**
	 * Modifies and returns the same map. Any generator exception shows an error dialog instead of
	 * propagating. A null or unknown result is replaced by a placeholder, so the input element
	 * always carries the current inputName.
	 */
	protected DSQLMap updateDSQLMap(DSQLMap map, File inputFile) {
		
		DsqlInputMapElemGenerator generator = new DsqlInputMapElemGenerator(map.getFactory());
		DSQLMapElem inputMapElem = null;
		
		try {
			inputMapElem = generator.generate(inputName, inputFile);
		} catch (Exception e) {
			String msg = "The selected file has a problem. Please check that it is a valid JSON file.";
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Invalid JSON File", msg);
		}
		
		if (inputMapElem == null || DsqlMapElemUtils.isUnknownRef(inputMapElem)) {
			inputMapElem = DsqlMapElemUtils.getUnknownRef(map.getFactory());
			setName(inputMapElem, inputName);
		}
		map.setInputMapElem(inputMapElem);
	
		return map;
	}

	/**
	 * Assumes every element is a DSQLMapElemBase. Any other type throws ClassCastException.
	 */
	protected void setName(DSQLMapElem mapElem, String name) {
		((DSQLMapElemBase<?>) mapElem).setName(name);
	}

	/**
	 * The history is consulted only once the editor exists.
	 */
	@Override
	public boolean canUndo() {
		if (editor == null) {
			return false;
		}
		return editor.getDsqlOperationHistory().canUndo() ? true : false;
	}
	
	@Override
	public void undo() {
		editor.getDsqlOperationHistory().undo();
	}
	
	@Override
	public boolean canRedo() {
		if (editor == null) {
			return false;
		}
		return editor.getDsqlOperationHistory().canRedo() ? true : false;
	}
	
	@Override
	public void redo() {
		editor.getDsqlOperationHistory().redo();
	}
	
	/**
	 * All four conditions must hold. For example, a non-empty script with a file that was deleted
	 * after selection gives false.
	 */
	@Override
	public boolean canTestRun() {
		if (editor != null && !editor.getDsqlScript().isEmpty() && inputSampleFile != null && inputSampleFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String getFullScript() {
		return editor.getFullScript();
	}
	
	/**
	 * The status shown comes from one of three places: the script generation error, the read
	 * error, or the interpreter's execution status.
	 */
	@Override
	public void testRun() {
		
		String result = null;
		String execStatus = null;
		
		String script = null;		
		// If generation fails, script stays null, so both reading and evaluation are skipped.
		try {
			script = editor.getFullScript();
		} catch (DsqlScriptGenException e) {
			Throwable cause = e.getCause();
			// A DSLException cause supplies its full message, which is preferred over the
			// wrapper's message.
			if (cause instanceof DSLException) {
				execStatus = ((DSLException) cause).getFullMessage();
			} else {
				execStatus = e.getMessage();
			}
		}
		
		String input = null;
		if (script != null) {
			input = getInputContent();
			if (input == null) {
				execStatus = "Cannot read the input sample file as UTF-8 text.";
			}
		}
		
		if (input != null) {

			// The interpreter runs with Java calls enabled and the FULL schema builder mode before
			// the input is bound.
			JsonMqlInterpreter interpreter = JsonMqlInterpreterFactory.create();
		    interpreter.getContext().getExprLangContext().setJavaCallAllowed(true);
		    interpreter.setScript(script);
		    interpreter.setMqlSchemaBuilderMode(MqlSchemaBuilderMode.FULL);
		    
		    // The input was read successfully above; an unreadable file is reported as the status.
		    interpreter.setInput(inputName, input);
		    
		    try {
				result = interpreter.evalAsString();
			} catch (MqlInterpreterException e) {
				String message = e.getMessage();
				result = message != null && !message.isEmpty() ? message : e.toString();
			}
		    
		    // The status is printed from the interpreter's execution status items whether or not
		    // evaluation threw.
		    execStatus = MqlExecutionStatusUtils.print(interpreter.getContext().getExecutionStatus().getStatusItems());
			
		} else {
			// Nothing was evaluated; the result stays empty and the status holds the generation
			// or read error.
			result = EMPTY_SCRIPT;
		}
		
		// create must run before getShell so the shell exists to be sized and titled before open
		// shows it.
		TestRunResultDialog dialog = new TestRunResultDialog(editor.getControl().getShell(), result, execStatus);
		dialog.create();
		dialog.getShell().setSize(TEST_RUN_DIALOG_WIDTH, TEST_RUN_DIALOG_HEIGHT);
		dialog.getShell().setText("Test Run Result");
		dialog.open();
	}
	
	/**
	 * Expects inputSampleFile to be set. Files.readString decodes UTF-8 and throws
	 * MalformedInputException, an IOException, on invalid bytes, so binary or other-encoded files
	 * also give null.
	 */
	protected String getInputContent() {
		try {
			return  Files.readString(inputSampleFile.toPath());
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Resets the map in place. The output script is emptied and every parameterized expression
	 * definition is removed.
	 */
	protected void resetDsqlMap() {

		DSQLMap dsqlMap = editor.getDsqlMap();
		
		DSQLMapElemBase<?> inputMapElem = (DSQLMapElemBase<?>) dsqlMap.getInputMapElem();
		
		// Only a real input element is replaced. The input ref is then named after inputName.
		if (!DsqlMapElemUtils.isUnknownRef(inputMapElem)) {
			dsqlMap.setInputMapElem(DsqlMapElemUtils.getUnknownRef(dsqlMap.getFactory()));
		}
		// Naming runs for both branches, so after clear the input ref is named in.
		setName(dsqlMap.getInputMapElem(), inputName);
		
		DSQLMapElemBase<?> outputMapElem = (DSQLMapElemBase<?>) dsqlMap.getOutputMapElem();
		outputMapElem.setDsqlFragment(EMPTY_SCRIPT);
		
		if (dsqlMap.hasParameterizedExprDefinitions()) {
			for (String paramExprName : dsqlMap.getAllParameterizedExprNames()) {
				dsqlMap.removeParameterizedExprDefinition(paramExprName);
			}
		}
	}

	/**
	 * The fields are reset before resetDsqlMap because it names the input from inputName. The sync
	 * flag and its toggle keep their state.
	 */
	public void clear() {
		inputSampleFilePath = NO_INPUT_SAMPLE_FILE_PATH;
		inputSampleFile = null;
		inputSampleFileText.setText(inputSampleFilePath);
		inputName = DEFAULT_INPUT_NAME;
		inputNameText.setText(inputName);
		resetDsqlMap();
		editor.clear();
		refreshToolbars();
	}
	
	@SuppressWarnings("deprecation")
	private static IWorkbenchPage getWorkbenchPage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
	
	/**
	 * The embedded editor is disposed before the view part itself.
	 */
	@Override
	public void dispose() {
		editor.dispose();
		super.dispose();
	}
}
