package org.talend.transform.dsql.mapper.extension.view;

import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DefaultDocStyleProvider;
import org.talend.transform.doc.viewer.DefaultVerticalRulerConfigurer;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtension;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionManager;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionOperationHistory;
import org.talend.transform.dsql.mapper.extension.view.actions.ClearDebugAction;
import org.talend.transform.dsql.mapper.extension.view.actions.ClearDsqlMapAction;
import org.talend.transform.dsql.mapper.extension.view.actions.ExecuteOperationDebugAction;
import org.talend.transform.dsql.mapper.extension.view.actions.GetFullDsqlScriptDebugAction;
import org.talend.transform.dsql.mapper.extension.view.actions.GetSelectionDebugAction;
import org.talend.transform.dsql.mapper.extension.view.actions.ImportDsqlMapAction;
import org.talend.transform.dsql.mapper.extension.view.actions.RedoAction;
import org.talend.transform.dsql.mapper.extension.view.actions.SetSelectionDebugAction;
import org.talend.transform.dsql.mapper.extension.view.actions.UndoAction;

/**
 * View class to render a DsqlMapperExtension.
 */
public class DsqlMapperExtensionView extends ViewPart {

	/**
	 * The ID of the view as defined in the plugin.xml
	 */
	public static final String ID = 
			"org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView";

	/**
	 * UTF-8 encoding
	 */
	public static final String UTF_8 = "UTF-8";

	/**
	 * View main composite
	 */
	private Composite mainCompo;
	
	/**
	 * Toolbar relative to the mapper of the view
	 */
	private ToolBarManager mapperToolbarMgr;
	
	/**
	 * DSQL mapper extension. Must be instantiated in the createPartControl
	 * of the DsqlMapperExtensionView.
	 */
	private DsqlMapperExtension dsqlMapperExtension;
	
	/**
	 * Operation history of the view. 
	 * Must be set in the DSQL mapper extension to have undo/redo enabled.
	 */
	private DsqlMapperExtensionViewOperationHistory operationHistory;
	
	/**
	 * Composite containing the mapper and the debug interface
	 */
	private SashForm sashForm;

	/**
	 * Toolbar relative to the debugging tool of the view
	 */
	private ToolBarManager debugToolbarMgr;

	/**
	 * Debug viewer realized with a DocViewer
	 */
	private DocViewer debugViewer;
	
	/**
	 * Debug viewer content 
	 */
	private DocContent debugContent;
	
	/*
	 * Strings that can be used in the debug view to execute operations
	 */
	private static final String SET_FRAGMENT = "setFragment";
	/**
	 * Debug commands are one per line: a keyword, one separator character, then the arguments,
	 * e.g. "drop src/a tgt/b".
	 */
	private static final String REMOVE_FRAGMENT = "removeFragment";
	private static final String DROP = "drop";
	
	/**
	 * Check if the DsqlMapperExtensionView has a DsqlMapperExtension
	 * @return True if the DsqlMapperExtensionView has a DsqlMapperExtension, 
	 * false if no DSQL mapper extension has been found
	 */
	public boolean hasDsqlMapperExtension(){
		// False when no extension is contributed, or before createPartControl has run.
		if (dsqlMapperExtension != null) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Method used to create the dsql map in view
	 * @see ViewPart#createPartControl(Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		// ----- main composite
		mainCompo = new Composite(parent, SWT.NONE);
		// No margins, so the sash fills the view edge to edge.
		GridLayout layoutNoMargin = new GridLayout();
		layoutNoMargin.marginWidth = 0;
		layoutNoMargin.marginHeight = 0;
		mainCompo.setLayout(layoutNoMargin);
		
		// ----- sash form
		sashForm = new SashForm(mainCompo, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// ----- get the dsql mapper extension
		Composite mapperCompo = new Composite(sashForm, SWT.NONE);
		mapperCompo.setLayout(new GridLayout());
		ToolbarBuilder toolbarBuilder = 
				new ToolbarBuilder(new ToolbarContentProvider(){
					@Override
					public void fillToolBar(ToolBarManager toolbarManager) {
						fillMapperToolbar(toolbarManager);
					}
				}, SWT.DEFAULT);
		// The toolbar is created before the extension control, so it sits above the mapper in the
		// grid.
		this.mapperToolbarMgr = toolbarBuilder.createToolBarManager(mapperCompo);
		// The manager returns a new instance each time, so this view owns it and disposes it in
		// dispose.
		dsqlMapperExtension = DsqlMapperExtensionManager.getInstance().getExtension();
		if (dsqlMapperExtension == null) {
			// Without an extension, operationHistory stays null, so undo and redo report false.
			Label label = new Label(mapperCompo, SWT.NONE);
			label.setText("No DSQL mapper extension defined...");
		} else {
			
			// The history is passed before createControl, so the extension already holds it while
			// building its control.
			operationHistory = new DsqlMapperExtensionViewOperationHistory();
			dsqlMapperExtension.setOperationHistory(operationHistory);
			Control mapperControl = dsqlMapperExtension.createControl(mapperCompo);
			mapperControl.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Refreshing after every execute, undo or redo keeps the undo and redo enablement in
			// step with the history.
			operationHistory.addOperationListener(new DsqlMapperExtensionOperationHistory.DsqlMapperOperationListener(){
				@Override
				public void onOperationExecuted(IUndoableOperation operation,
						DsqlMapperExtensionOperationHistory.DsqlMapperOperationType type) {
					refreshToolbars();
				}
			});
		}
		
		// ----- enable debug
		Composite debugCompo = new Composite(sashForm, SWT.NONE);
		debugCompo.setLayout(new GridLayout());
		toolbarBuilder = 
				new ToolbarBuilder(new ToolbarContentProvider(){
					@Override
					public void fillToolBar(ToolBarManager toolbarManager) {
						fillDebugToolbar(toolbarManager);
					}
				}, SWT.DEFAULT);
		this.debugToolbarMgr = toolbarBuilder.createToolBarManager(debugCompo);
		debugViewer = new DocViewer();
		DocStyleProvider styleProvider = new DefaultDocStyleProvider();
		DocSourceViewerConfiguration sourceViewerConfig = new DefaultDocSourceViewerConfiguration(styleProvider);
		debugViewer.setConfiguration(sourceViewerConfig);
		VerticalRulerConfigurer verticalRulerConfigurer = new DefaultVerticalRulerConfigurer(true);
		debugViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);
		debugViewer.setStyleProvider(styleProvider);
		debugViewer.setEditable(true);
		Control viewerCtrl = debugViewer.createControl(debugCompo, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewerCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));
		debugContent = new DocContent();
		debugContent.setLexer(new DefaultDocLexer());
		debugViewer.setInput(debugContent);
		
		// This must follow creation of both children, since SashForm requires one weight per
		// child. With 3:1, a 400 px tall view gives 300 px to the mapper and 100 px to the debug
		// pane.
		sashForm.setWeights(new int[] {
				// the mapper should take most of the space in the view
				3,
				// the debug view should be limited to most of the time not be seen except for debugging
				1
		});
		
		// ----- refresh toolbars
		refreshToolbars();
	}
	
	/**
	 * Fill the mapper toolbar with actions
	 * @param toolbarManager Toolbar manager to fill
	 */
	protected void fillMapperToolbar(ToolBarManager toolbarManager) {
		toolbarManager.add(new ImportDsqlMapAction(this));
		toolbarManager.add(new Separator());
		toolbarManager.add(new ClearDsqlMapAction(this));
		toolbarManager.add(new Separator());
		toolbarManager.add(new UndoAction(this));
		toolbarManager.add(new RedoAction(this));
	}
	
	/**
	 * Method called to open a dialog and import a DSQL map in the DSQL mapper extension view.
	 */
	public void importDsqlMap(){
		// Silently does nothing without an extension.
		if (dsqlMapperExtension == null)
			return;
		FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
		String filePath = dialog.open();
		// Only paths ending in ".dsqlmap" (case-sensitive) are loaded. A cancelled dialog returns
		// null and is ignored.
		if (filePath != null && !filePath.isEmpty()
				&& filePath.endsWith(".dsqlmap")) {
			// Files outside the workspace give null here and are ignored.
			IFile file = ResourcesPlugin.getWorkspace().getRoot()
					.getFileForLocation(Path.fromOSString(filePath));
			if (file != null && file.exists()) {
				// Always decoded as UTF-8, whatever charset the file declares.
				String source = getFileContentAsString(file);
				dsqlMapperExtension.setInput(source);
			}
		}
	}
	
	/**
	 * Get the file content as string
	 * @param file File to get content from
	 * @param charset Charset to use to read the file
	 * @return File content
	 */
	private String getFileContentAsString(IFile file, String charset){
    	try {
			return readFile(file.getContents(), charset);
		} catch (IOException | CoreException e) {
			// Read failures are rethrown unchecked with the file name.
			throw new RuntimeException("Issue while reading file " + file.getName());
		}
	}

	/**
	 * Get the file content as string using UTF-8 charset.
	 * @param file File to get content from
	 * @return File content
	 */
	private String getFileContentAsString(IFile file){
		return getFileContentAsString(file, UTF_8);
	}

	/**
	 * Read the contents of an input stream
	 * @param inputStream Input stream to read
	 * @param charset Charset to use
	 * @return Contents read
	 * @throws IOException if an IO exception occured
	 */
	private String readFile(InputStream inputStream, String charset) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Bytes are decoded only after all are collected. This keeps a multi-byte character
            // split across two 1024-byte chunks intact.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString(charset);
        } finally {
            // Closed on both success and failure. The stream is consumed and owned here.
            inputStream.close();
            outputStream.close();
        }
    }
	
	/**
	 * Clear the DSQL map in the DSQL mapper extension view
	 */
	public void clearDsqlMap(){
		if (dsqlMapperExtension != null) {
			// A null input clears the map in the extension.
			dsqlMapperExtension.setInput(null);
		}
		// Refreshed even without an extension, so the toolbar state stays current.
		refreshToolbars();
	}
	
	/**
	 * Refresh the toolbars of the view
	 */
	protected void refreshToolbars() {
		if (mapperToolbarMgr != null) {
			UpdatableAction.updateActions(mapperToolbarMgr);
		}
		if (debugToolbarMgr != null) {
			UpdatableAction.updateActions(debugToolbarMgr);
		}
	}

	/**
	 * Check if an operation can be undone
	 * @return True if an operation can be undone, false otherwise
	 */
	public boolean canUndo(){
		if (operationHistory != null 
				&& operationHistory.canUndo()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Undo the last operation that was executed
	 */
	public void undo(){
		// Requires an extension; otherwise operationHistory is null.
		operationHistory.undo();
	}
	
	/**
	 * Check if an operation can be redone
	 * @return True if an operation can be redone, false otherwise
	 */
	public boolean canRedo(){
		if (operationHistory != null 
				&& operationHistory.canRedo()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Redo the last operation that was undone
	 */
	public void redo(){
		// Requires an extension; otherwise operationHistory is null.
		operationHistory.redo();
	}
	
	/**
	 * Fill the debug toolbar of the DSQL mapper extension view
	 * @param toolbarManager Toolbar manager to use
	 */
	protected void fillDebugToolbar(ToolBarManager toolbarManager) {
		toolbarManager.add(new ClearDebugAction(this));
		toolbarManager.add(new Separator());
		toolbarManager.add(new GetSelectionDebugAction(this));
		toolbarManager.add(new SetSelectionDebugAction(this));
		toolbarManager.add(new Separator());
		toolbarManager.add(new ExecuteOperationDebugAction(this));
		toolbarManager.add(new Separator());
		toolbarManager.add(new GetFullDsqlScriptDebugAction(this));
	}
	
	// ----------------------------------------
	// Selection debug
	// ----------------------------------------
	
	/**
	 * Set the mapper selection using the debug content
	 */
	public void setSelection(){
		if (dsqlMapperExtension == null) {
			return;
		}
		// Each line, trimmed, becomes one selected path. "a\n b \n" gives ["a", "b"] because split
		// drops trailing empty strings, but empty content gives one empty path.
		String content = debugContent.get();
		String[] lines = content.split("\n");
		List<String> selectedElemPaths = new ArrayList<>();
		for (String line : lines) {
			String selectedPath = line.trim();
			selectedElemPaths.add(selectedPath);
		}
		StructuredSelection selection = new StructuredSelection(selectedElemPaths);
		dsqlMapperExtension.setSelection(selection);
	}

	/** 
	 * Get the mapper selection an print it in the debug view
	 */
	@SuppressWarnings("rawtypes")
	public void getSelection(){
		clearDebugContent();
		// Assumes the extension returns an IStructuredSelection; any other selection type throws
		// ClassCastException.
		IStructuredSelection selection = (dsqlMapperExtension != null) ?
				(IStructuredSelection)dsqlMapperExtension.getSelection()
				: null;
		if (selection == null || selection.isEmpty()) {
			return;
		}
		Iterator iter = selection.iterator();
		while (iter.hasNext()){
			Object item = iter.next();
			// Non-String elements are skipped. Each path is printed on its own line.
			if (item instanceof String) {
				String path = (String)item;
				appendToDebugContent(path);
				newLineInDebugContent();
			}
		}
	}
	
	/**
	 * Append data to the debug view content
	 * @param str Data to append
	 */
	protected void appendToDebugContent(String str){
		try {
			// Appends by replacing a zero-length range at the current end.
			debugContent.replace(debugContent.getLength(), 0, str);
		} catch (BadLocationException e) {
			throw new IllegalArgumentException("Cannot append " + str + " to debug content", e);
		}
	}
	
	/**
	 * Add a line in the debug view content
	 */
	protected void newLineInDebugContent(){
		appendToDebugContent("\n");
	}
	
	/**
	 * Clear the debug content view 
	 */
	public void clearDebugContent(){
		debugContent.set("");
	}
	
	// ----------------------------------------
	// Operations debug
	// ----------------------------------------

	/**
	 * Execute the operations in the debug content
	 */
	public void executeOperations(){
		// Lines run in order, and later ones see the effects of earlier ones. Lines matching no
		// keyword are ignored.
		String content = debugContent.get();
		String[] lines = content.split("\n");
		for (String line : lines) {
			line = line.trim();
			if (line.startsWith(SET_FRAGMENT)) {
				// "setFragment a/b <x/>" yields "a/b <x/>". The +1 skips the separator after the
				// keyword.
				executeSetFragment(line.substring(Math.min(SET_FRAGMENT.length()+1, line.length())));
			} else if (line.startsWith(REMOVE_FRAGMENT)) {
				executeRemoveFragment(line.substring(Math.min(REMOVE_FRAGMENT.length()+1, line.length())));
			} else if (line.startsWith(DROP)) {
				executeDrop(line.substring(Math.min(DROP.length()+1, line.length())));
			}
		}
	}
	
	/**
	 * Execute a setFragment operation
	 * @param data Data on which to base the operation
	 */
	protected void executeSetFragment(String data){
		// The path is the text before the first space. The rest, spaces included, is the fragment.
		// A line with no space is ignored.
		int index = data.indexOf(" ");
		if (index > 0) {
			String path = data.substring(0, index).trim();
			String fragment = data.substring(index + 1).trim();
			try {
				// Errors are written to the debug content instead of thrown, so the remaining
				// lines still run.
				dsqlMapperExtension.getDsqlMapperOperations().setFragment(path, fragment);
			} catch (Exception e) {
				newLineInDebugContent();
				appendToDebugContent("Error while executing setFragment operation: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Execute a removeFragment operation
	 * @param data Data on which to base the operation
	 */
	protected void executeRemoveFragment(String data){
		try {
			dsqlMapperExtension.getDsqlMapperOperations().removeFragment(data.trim());
		} catch (Exception e) {
			newLineInDebugContent();
			appendToDebugContent("Error while executing removeFragment operation: " + e.getMessage());
		}
	}
	
	/**
	 * Execute a drop operation
	 * @param data Data on which to base the operation
	 */
	protected void executeDrop(String data){
		// Exactly two single-space-separated tokens are required. "a  b" splits into ["a", "",
		// "b"] and is rejected.
		String[] args = data.split(" ");
		if (args.length != 2) {
			newLineInDebugContent();
			appendToDebugContent("Invalid arguments for drop operation: " + data);
			return;
		}
		String sourcePath = args[0].trim();
		String targetPath = args[1].trim();
		try {
			// When canDrop is false, nothing happens and no message is written.
			if (dsqlMapperExtension.getDsqlMapperOperations().
					canDrop(sourcePath, targetPath)) {
				dsqlMapperExtension.getDsqlMapperOperations().
					drop(sourcePath, targetPath);
			}
		} catch (Exception e) {
			newLineInDebugContent();
			appendToDebugContent("Error while executing drop operation: " + e.getMessage());
		}
	}
	
	/**
	 * Get the full DSQL script of the mapper extension view and print it in the debug view
	 */
	public void getFullDsqlScript(){
		
		clearDebugContent();
		
		String dsqlScript = ((dsqlMapperExtension != null) ?
				dsqlMapperExtension.getFullDsqlScript()
				: null);
		// A missing extension or a null script shows as an empty line.
		if (dsqlScript == null) {
			dsqlScript = "";
		}

		appendToDebugContent(dsqlScript);
		newLineInDebugContent();
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
	public void setFocus() {
		if (dsqlMapperExtension != null) {
			dsqlMapperExtension.setFocus();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	@Override
	public void dispose() {
		// The view owns the extension instance and disposes it before its own teardown.
		if (dsqlMapperExtension != null) {
			dsqlMapperExtension.dispose();
		}
		super.dispose();
	}
	
}
