/*
 * Builds a debug panel where the user enters a project name and picks an output folder, then
 * writes configuration files for the map held by the linked editor. createControl must run before
 * clear, setFocus or the buttons are used, because those touch the widgets it creates. The project
 * name and folder path live in fields that mirror the text widgets. generateConfigFiles checks
 * them, along with the editor link, before handing the map to a DsqlMapConfigExporter. Each
 * outcome, whether a success message, a validation message or a stack trace, ends up in the
 * read-only result text.
 */
package org.talend.transform.dsql.map.editor.view.debug.config;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.dsql.config.DefaultDSQLConfigResourceExporter;
import org.talend.transform.dsql.config.DsqlMapConfigExporter;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.view.debug.DsqlMapDebugView;
import org.talend.transform.dsql.map.model.DSQLMap;

/**
 * DSQL map debug view that generates the configuration files
 * for the current DSQL map in the editor
 *
 */
public class DsqlMapConfigView implements DsqlMapDebugView {

	
	/**
	 * Initial project name, which clear restores.
	 */
	private static final String DEFAULT_PROJECT_NAME = "Debug";
	
	
	/**
	 * Set only through setEditor and null until then; generateConfigFiles refuses to run while it
	 * is null.
	 */
	private DsqlMapEditorApi editor;
	
	private Composite composite;

	private Text projectNameText;
	/**
	 * Kept in step with projectNameText by its modify listener, so generateConfigFiles reads this
	 * field rather than the widget.
	 */
	private String projectName = DEFAULT_PROJECT_NAME;

	private Text outputFolderText;
	/**
	 * Empty until a folder is picked; only selectOutputFolder and clear change it, because its
	 * text widget is read-only.
	 */
	private String outputFolderPath = "";
	
	private Text resultText;
	
	public DsqlMapConfigView() {
	}

	@Override
	public String getTitle() {
		return "Config";
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		// Three columns: label, field and, on the folder row, the browse button. The project field
		// spans two columns so both rows line up.
		composite.setLayout(new GridLayout(3, false));
		
		Label label = new Label(composite, SWT.NONE); 
		label.setText("Project name:");
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		projectNameText = new Text(composite, SWT.BORDER);
		projectNameText.setText(projectName);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		projectNameText.setLayoutData(layoutData);
		projectNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				projectName = projectNameText.getText();
			}
		});
		
		label = new Label(composite, SWT.NONE); 
		label.setText("Output folder:");
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		outputFolderText = new Text(composite, SWT.BORDER|SWT.READ_ONLY);
		outputFolderText.setText(outputFolderPath);
		outputFolderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button button = new Button(composite, SWT.PUSH);
		button.setText("...");
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// select output folder
				selectOutputFolder();
			}});
		
		// The Generate button and the result area each sit in a wrapper spanning all three
		// columns, so each takes a full row of its own.
		Composite compo = wrapperCompo(composite, 3);
		button = new Button(compo, SWT.PUSH);
		button.setText("Generate");
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// generate the configuration files
				generateConfigFiles();
			}});
		
		compo = wrapperCompo(composite, 3);
		resultText = new Text(compo, SWT.MULTI|SWT.READ_ONLY);
		resultText.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		resultText.setText("");
	}

	/**
	 * Creates a margin-free, single-column composite that fills horizontally across span columns
	 * of the parent grid.
	 */
	private Composite wrapperCompo(Composite parent, int span){
		Composite compo = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		compo.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = span;
		compo.setLayoutData(layoutData);
		return compo;
	}
	
	private void selectOutputFolder() {
		DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
		String folder = dialog.open();
		// A cancelled dialog returns null, so the previous folder is kept.
		if (folder != null && !folder.isEmpty()) {
			outputFolderPath = folder;
			outputFolderText.setText(outputFolderPath);
		}
	}

	private void generateConfigFiles() {
		
		// Clears the previous result first, so an old message never survives a new attempt.
		resultText.setText("");
		
		// Checks run in this order and stop at the first failure, so only one message is shown;
		// the editor check has to come first because the next check dereferences it.
		if (editor == null) {
			resultText.setText("Click on refresh button to link to current DSQL map editor");
			return;
		}
		
		if (editor.getDsqlMap() == null) {
			resultText.setText("Cannot find valid DSQL map");
			return;
		}
		
		if (outputFolderPath == null || outputFolderPath.isEmpty()) {
			resultText.setText("Specify an output folder for the configuration files");
			return;
		}
		
		if (projectName == null || projectName.isEmpty()) {
			resultText.setText("Specify a project name");
			return;
		}
		
		DSQLMap map = editor.getDsqlMap();
		
		File outputFolder = new File(outputFolderPath);
		// A folder that was valid when picked may have been removed or made read-only since then,
		// so it is checked again at generation time.
		if (!outputFolder.isDirectory() || !outputFolder.canWrite()) {
			resultText.setText("Specified output folder is not valid");
			return;
		}
		try {
			// generate the configuration files
			DsqlMapConfigExporter gen = new DsqlMapConfigExporter(new DefaultDSQLConfigResourceExporter(outputFolder.toURI().toURL()));
			
			gen.exportMapConfigurationFiles(map, projectName, false);
			
			resultText.setText("Configuration files for map " + map.getName() + 
					" successfully generated in folder " + outputFolderPath);

		} catch (Exception e) {
			
			// Any exception, checked or runtime, is turned into its full stack trace and shown in
			// the result area instead of reaching the SWT event loop.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stackTrace = sw.toString(); 
			
			resultText.setText(stackTrace);
			
		}
		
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
	public void setEditor(DsqlMapEditorApi editor) {
		this.editor = editor;
	}

	@Override
	public void refresh() {
		// nothing to do...
	}

	@Override
	public void clear() {
		// Resets both the fields and their widgets, because the widgets only push changes one way.
		projectName = DEFAULT_PROJECT_NAME;
		projectNameText.setText(projectName);
		
		outputFolderPath = "";
		outputFolderText.setText(outputFolderPath);
		
		resultText.setText("");
	}

	@Override
	public void dispose() {
		// nothing to do...
	}

	
	
}
