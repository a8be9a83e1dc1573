/*
 * Shows a configuration's fields in an editable table, with value frequencies per element node and
 * a button that loads ten more fields at a time. Fields and frequencies come from the shared
 * FieldsBuilderRunner. postLoadInitialization starts the build, which reuses results the runner
 * already holds or else runs the runner with this composite as its completion listener. Results
 * are stored first and then applied to the widgets on the UI thread. initializationStatus drives
 * getStatus. cachedSignatureStr holds the signature the table was built from, so showing the table
 * after the signature has changed rebuilds it. Editing a field revalidates the selection, rewrites
 * the signature when it is valid and notifies listeners.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.transform.struct.ElemNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.SignatureUtil;
import org.talend.transform.components.spark.common.model.fields.Field;
import org.talend.transform.components.spark.common.model.fields.Fields;
import org.talend.transform.components.spark.common.view.signature.AbstractSignatureComposite;
import org.talend.transform.components.spark.common.view.utils.UIConfig;
import org.talend.transform.signature.fields.Operation;

public class FieldsTableComposite extends  AbstractSignatureComposite 
										implements IFieldsProvider, ICompletionListener {

	////////////////////////////////////////////////////////////////
	//                     Members
	////////////////////////////////////////////////////////////////

	private Fields fields;
	private TableViewer tableViewer;
	private Button showMoreButton;
	
	// per ElemNode frequency info
	private Map<ElemNode, Map<String, Integer>> frequencies = new HashMap<ElemNode, Map<String, Integer>>();

	// cached signature for monitoring signature changes
	private String cachedSignatureStr = "";
	
	/**
	 * NONE until postLoadInitialization; INITIALIZING or REINITIALIZING while a build is pending;
	 * INITIALIZED once results are in the table; FIELDS_ERR when the runner fails or returns no
	 * status.
	 */
	private enum INIT_STATUS { 
		NONE, INITIALIZING, FIELDS_ERR, INITIALIZED, REINITIALIZING; 
	}
	
	private INIT_STATUS initializationStatus = INIT_STATUS.NONE;
	
    
    public FieldsTableComposite(Composite parent, int style, IConfiguration pConfig, UIConfig uiConfig) {
		super(parent, style, pConfig, uiConfig);
	}


	@Override
	protected void createContents(UIConfig uiConfig) {
		// Grows the shell to the size it computes for hints of 1200 by 700 when it is smaller in
		// either dimension. Both dimensions are set, so a shell that is too narrow but taller than
		// required also loses height.
		resize();
		setLayout(new GridLayout());
		tableViewer = new TableViewer(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		tableViewer.setContentProvider(new FieldsContentProvider());
		GridData tvGd = new GridData(SWT.LEFT, SWT.BEGINNING, true, false, 1, 1);
		tableViewer.getControl().setLayoutData(tvGd);		
		
		showMoreButton = new Button(this, SWT.PUSH);
		showMoreButton.setText(Messages.FieldsTableComposite_showBtn);
		// Enabled only in proceedInitializationProcess, when the results hold at least ten fields.
		showMoreButton.setEnabled(false);
		showMoreButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FieldsTableComposite.this.showMoreFields();
			}
		});
		
		GridData layoutData = new GridData(SWT.LEFT, SWT.BEGINNING, false, false, 1, 1);
		layoutData.widthHint = uiConfig.getWizardButtonWidth();
		showMoreButton.setLayoutData(layoutData);

		setupTable();
	}

	
	private void resize() {
		Point currentShellSize = getShell().getSize();
		Point requiredShellSize = getShell().computeSize(1200, 700);
		if ( (currentShellSize.x < requiredShellSize.x) || (currentShellSize.y < requiredShellSize.y)) {
			getShell().setSize(requiredShellSize);
		}
	}

	
	private void setupTable() {
		Table table = tableViewer.getTable();
		// The viewer's control is this same table, so this replaces the layout data set in
		// createContents.
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		createTableViewerColumn(FieldsColumns.ENABLE_COL, SWT.RIGHT);
		createTableViewerColumn(FieldsColumns.NAME_COL, SWT.LEFT);
		// Each column's index is its FieldsColumns position, which is also its slot in the editor
		// array from createCellEditors.
		createTableViewerColumn(FieldsColumns.OPERATION_COL, SWT.LEFT).setEditingSupport(
			new FieldsOperationEditingSupport(tableViewer, this));
		createTableViewerColumn(FieldsColumns.VALUE_COL, SWT.LEFT);
		SampleColumnLinkHandler linkHandler = new SampleColumnLinkHandler(this);
		CellLabelProvider sampleColumnLabelProvider = new SampleHyperLinkLabelProvider(
				new FieldsColumnLabelProvider(this, FieldsColumns.SAMPLE_COL), linkHandler);
		// The sample column wraps the plain label provider so values render as links handled by
		// SampleColumnLinkHandler.
		TableViewerColumn sampleColumn = createTableViewerColumn(FieldsColumns.SAMPLE_COL, SWT.LEFT, sampleColumnLabelProvider);
		sampleColumn.getColumn().setToolTipText(Messages.FieldsTableComposite_link_tooltip);
		createTableViewerColumn(FieldsColumns.OFFSET_COL, SWT.LEFT);
		createTableViewerColumn(FieldsColumns.LEN_COL, SWT.LEFT);
		createTableViewerColumn(FieldsColumns.TYPE_COL, SWT.LEFT);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		tableViewer.setColumnProperties(FieldsColumns.getAllProperties());
		tableViewer.setCellModifier(new FieldsCellModifier(this));
		tableViewer.setCellEditors(createCellEditors(table));
		tableViewer.refresh();

		// Packs each column to its content, then lets the matching FieldsColumns entry derive the
		// final width from the packed width; an index with no entry keeps its packed width.
		int n = table.getColumnCount();
		for (int i = 0; i < n; i++) {
			TableColumn column = table.getColumn(i);
			column.pack();
			FieldsColumns fc = FieldsColumns.getColumn(i);
			if (fc != null) {
				double colWidth = fc.calculateWidth(column.getWidth());
				column.setWidth((int)colWidth);
			}
		}
		
	}


	/**
	 * The array has one slot per FieldsColumns constant, indexed by position; columns given no
	 * editor keep a null slot.
	 */
	private static CellEditor[] createCellEditors(Table table) {
		FieldsColumns[] fcs = FieldsColumns.values();
		CellEditor[] editors = new CellEditor[fcs.length];
		editors[FieldsColumns.ENABLE_COL.getPosition()] = new CheckboxCellEditor(); 
		editors[FieldsColumns.NAME_COL.getPosition()] = new TextCellEditor(table);
		editors[FieldsColumns.OPERATION_COL.getPosition()] = new ComboBoxCellEditor(table, Operation.getValues(), SWT.READ_ONLY);
		editors[FieldsColumns.VALUE_COL.getPosition()] = new TextCellEditor(table);
		editors[FieldsColumns.OPERATION_COL.getPosition()] = new ComboBoxViewerCellEditor(table, SWT.READ_ONLY);
		editors[FieldsColumns.OFFSET_COL.getPosition()] = new TextCellEditor(table);
		editors[FieldsColumns.LEN_COL.getPosition()] = new TextCellEditor(table);
		editors[FieldsColumns.TYPE_COL.getPosition()] = new TextCellEditor(table);
		
		return editors;
	}


	private TableViewerColumn createTableViewerColumn(FieldsColumns col, int alignment) {
		return createTableViewerColumn(col, alignment, new FieldsColumnLabelProvider(this, col));
	}

	
	private TableViewerColumn createTableViewerColumn(FieldsColumns col, int alignment, CellLabelProvider labelProvider) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, alignment, col.getPosition());
		column.getColumn().setText(col.getName());
		column.getColumn().setAlignment(alignment);
		column.getColumn().setResizable(true);
		column.setLabelProvider(labelProvider);
		return column;
	}
	
	
	/**
	 * Reachable only after initialization has set fields, since the button is enabled nowhere
	 * else. Example: with 10 fields, expand(10) may give 20. The new size is saved to config, and
	 * frequencies are fetched only for the range from 10 to 20 and merged in. When expand adds
	 * nothing, the button stays disabled until the next rebuild.
	 */
	protected void showMoreFields() {
		
		int prevSize = fields.getFields().size();
		fields.expand(10);
		int currentSize = fields.getFields().size();
		config.setSignatureFieldSize(Integer.toString(currentSize));
		
		if (prevSize == currentSize) { 
			showMoreButton.setEnabled(false); 
		} else {
			frequencies.putAll(FieldsSignatureUtil.getFrequencies(config, prevSize, currentSize));
		}

		tableViewer.refresh(true);
	}
	

	@Override
	public Fields getFields() {
		return fields;
	}
	
	/**
	 * Copies the node's value-to-count map into an array in the map's iteration order; a missing
	 * map or node gives an empty array.
	 */
	@Override
	public IValueFrequency[] getValuesAndFrequencies(ElemNode elemNode) {
		if (frequencies == null) return new IValueFrequency[0];

		Map<String, Integer> elemNodeMap = frequencies.get(elemNode);
		if (elemNodeMap == null) return new IValueFrequency[0];
		List<IValueFrequency> valuesAndFrequencies = new ArrayList<IValueFrequency>();
		for (Map.Entry<String, Integer> entry : elemNodeMap.entrySet()) {			
			IValueFrequency valFreq = new ValueFrequency(entry.getKey(), entry.getValue());
			valuesAndFrequencies.add(valFreq);
		}
		
		return valuesAndFrequencies.toArray(new IValueFrequency[valuesAndFrequencies.size()]);
	}

	@Override
	public void postLoadInitialization() {
		cachedSignatureStr = "";
		// With INITIALIZING set, getStatus reports progress while the build runs.
		initializationStatus = INIT_STATUS.INITIALIZING;
		buildFieldsFrequencies();
	}

	private static class ValueFrequency implements IValueFrequency {
		private String value;
		private int frequency;
		
		public ValueFrequency(String value, int frequency) {
			super();
			this.value = value;
			this.frequency = frequency;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public int getFrequency() {
			return frequency;
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	//    Build fields table in a runner in order to release the UI
	//////////////////////////////////////////////////////////////////////
	private void clearAll() {
		tableViewer.setInput(null);
		tableViewer.refresh();
	}
	
	private void buildFieldsFrequencies() {
		
		// Notifies first so that listeners pick up the in-progress status before the build starts.
		notifyUpdate();

		Fields runnerFields = FieldsBuilderRunner.getInstance().getFieldsResults(config);
		
		// Results the runner already holds for this config are reused, except during
		// REINITIALIZING, which always runs the runner again.
		if(runnerFields != null && initializationStatus != INIT_STATUS.REINITIALIZING) {
			proceedInitializationProcess();
		} else {
			clearAll();
			FieldsBuilderRunner.getInstance().setup(config, this).run();
		}

	}


	@Override
	public void handleRunnerCompletion(IStatus runStatus) {
		
		// A null or non-OK status sets FIELDS_ERR. getStatus then falls into its validation
		// branch, which reports the missing fields or frequencies.
		if(runStatus != null && runStatus.isOK()) {
			proceedInitializationProcess();
		} else {
			initializationStatus = INIT_STATUS.FIELDS_ERR;
			notifyUpdate();
		}
	}


	private void proceedInitializationProcess() {
		// Model state is stored at once; widget changes are queued with asyncExec so they run on
		// the UI thread whatever thread called this.
		fields = FieldsBuilderRunner.getInstance().getFieldsResults(config);
		frequencies = FieldsBuilderRunner.getInstance().getFrequenciesResults(config);
		cachedSignatureStr = config.getSignature();
		
		Display.getDefault().asyncExec(new Runnable() {
	        @Override
	        public void run() {
	        	// Skips the update if the composite was disposed before the queued runnable ran.
	        	if(isDisposed()) { return ;}
	    		tableViewer.setInput(fields);
	    		tableViewer.refresh();
	    		int initialSize = fields.getFields().size();
	    		// Fewer than 10 fields counts as all fields found: 7 leaves the button disabled,
	    		// while 10 enables it.
	    		boolean allFieldsFound = (initialSize < 10 ) ;
	    		showMoreButton.setEnabled(!allFieldsFound);	
	    		// INITIALIZED is set only here, on the UI thread, so getStatus keeps reporting
	    		// progress until the table is filled.
	    		initializationStatus = INIT_STATUS.INITIALIZED;
	    	    notifyUpdate();
	        }
	    });
	}

	
	
	//////////////////////////////////////////////////////////////////////
	//  status
	//////////////////////////////////////////////////////////////////////
	@Override
	public IStatus getStatus() {
		
		// The two build states give INFO messages, with a big-file message when the input exceeds
		// the limit. NONE, FIELDS_ERR and INITIALIZED check the fields, then the frequencies, then
		// the selection.
		switch(initializationStatus) {
			case INITIALIZING:
				if (SignatureUtil.fileExceedsAcceptableLimit(config)) {
					return new Status(IStatus.INFO, "org.talend.transform.components.spark", Messages.FieldStatisticsRunner_bigFileStatus);
				}
				return new Status(IStatus.INFO, "org.talend.transform.components.spark", Messages.FieldsTableComposite_fieldsInProcess_status);
			case REINITIALIZING:
				return new Status(IStatus.INFO, "org.talend.transform.components.spark", Messages.FieldsTableComposite_rebuildStatus);
			default:
				if (fields == null || fields.getFields().isEmpty()) {
					return new Status(IStatus.ERROR, "org.talend.transform.components.spark", Messages.FieldsTableComposite_invalidStruct);
				}
				if (frequencies == null || frequencies.isEmpty()) {
					return new Status(IStatus.ERROR, "org.talend.transform.components.spark", Messages.FieldsTableComposite_invalidTestFile);
				}
				String err = validateSelection();
				return  (err != null) ? new Status(IStatus.ERROR, "org.talend.transform.components.spark", err) : Status.OK_STATUS;
		}
	}


	@Override
	public void updated(Field field) {
		// Called with the edited field. The model is pushed to config, the field is validated only
		// if it is selected, and the signature is rebuilt only when every selected field also
		// validates.
		tableViewer.refresh(true);
		config.setFields(fields);
		boolean validSelection = true;
		if (fields.isSelected(field)) {
			validSelection = validateField(field) == null;
		}
		if (validSelection) {
			if (validateSelection() == null) {
				config.setSignature(FieldsSignatureUtil.constructSignatureFromFields(config));
				// Caching the new signature keeps setVisible from treating this edit as an outside
				// change and rebuilding.
				cachedSignatureStr = config.getSignature();
			}
				
		}
		notify(new PropertyChangeEvent(this, 
				"config_fields", config, config));
	}

	
	/**
	 * Resets config validity to true, and any failed check sets it false, so calling this changes
	 * config. Errors from all selected fields are joined without a separator; an empty selection
	 * is its own error.
	 */
	private String validateSelection() {
		// validate all the fields, combine them all.
		config.setValid(true);
		List<Field> selected = getFields().getSelectedFields();
		if (selected.size() == 0) {
			config.setValid(false);
			return Messages.FieldsTableComposite_errNoSelection;
		}

		StringBuffer sbErrors = new StringBuffer();
		for (Field field : selected) {
			String error = validateField(field);
			sbErrors.append((error != null) ? error : "");
		}
		return (sbErrors.length() > 0) ? sbErrors.toString() : null;
	}

	private String validateField(Field field) {
		String error = FieldsSignatureUtil.validateField(field, fields.getCodePage());
		if (error != null) {
			config.setValid(false);
		}
		return error;
	}
	
	@Override
	public void setVisible(boolean visible){
	   super.setVisible(visible);
	   if(visible) {
		   // Only an INITIALIZED table reacts; during a build it returns before notifying.
		   if(initializationStatus != INIT_STATUS.INITIALIZED) { return ;}
		   // A signature different from the one the table was last built or edited with triggers a
		   // full rebuild through the runner.
		   if(!cachedSignatureStr.equals(config.getSignature())) {
			   initializationStatus = INIT_STATUS.REINITIALIZING;
			   buildFieldsFrequencies();
		   }
		   cachedSignatureStr = config.getSignature();
		   notifyUpdate();
	   }
	}

}
