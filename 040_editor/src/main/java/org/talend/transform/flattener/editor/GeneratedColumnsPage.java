/*
 * Wizard page that reports how many columns the flattening model generates, lets the user cap the
 * length of generated column names, and hosts controls contributed by extra flattener processes.
 * The extra processes are collected and initialised with the shared FlattenerContext when the page
 * is constructed. Their controls are added in createControl only if at least one of them needs UI,
 * refreshed on every setVisible, and disposed with the page. Each setVisible reloads totals from
 * the context, sets warnings for more than 1000 columns or outputs without a pivot, and shows the
 * per-output table only when multi-output is enabled. Completion also requires that no error
 * message is set, so an invalid column limit blocks the wizard buttons.
 */
package org.talend.transform.flattener.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.GeneratedColumns.OutputGeneratedColumnsInfo;

public class GeneratedColumnsPage extends WizardPage {
	private Label resultLabel;

	private FlattenerContext flattenerContext;

	private Font resultFont;

	/**
	 * Filled once by init from the extension manager, and emptied in dispose after each entry has
	 * been disposed.
	 */
	private List<ExtraFlattenerProcess> extraFlattenerProcesses = new ArrayList<>();;

	private Composite tableContent;

	private TableViewer viewer;

	/**
	 * Zero-size layout data used as the hidden state of tableContent, so the table takes no space
	 * in single-output mode; it is swapped for tableGridData() when the table is shown.
	 */
	private GridData hide = new GridData(0, 0);

	private Text limitText;
	

	public GeneratedColumnsPage(FlattenerContext flattenerContext){
		super("SchemaWeight");
		this.flattenerContext = flattenerContext;
		setTitle(Messages.getMessage("GeneratedColumnsPage_Title"));
		init();
	}

	/**
	 * Runs from the constructor, before any control exists, so every process is initialised with
	 * the context before createControl asks it for UI. When the manager reports none, the list
	 * stays empty, every later loop does nothing, and areExtraFlattenerProcessesComplete returns
	 * true.
	 */
	private void init() {
		ExtraFlattenerProcessExtensionManager manager = ExtraFlattenerProcessExtensionManager.getInstance();
		if(manager.hasExtraFlattenerProcesses()){
			extraFlattenerProcesses.addAll(manager.getExtraFlattenerProcesses());
			for(ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses){
				extraFlattenerProcess.init(flattenerContext);
			}
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout(2, false);
		mainLayout.verticalSpacing = 20;
		composite.setLayout(mainLayout);
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		label.setText(Messages.getMessage("GeneratedColumnsPage_Result"));
		resultLabel = new Label(composite, SWT.NONE);
		resultLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		// The bold font is derived from the plain label's first font data. The page owns this font
		// and releases it in dispose.
		FontData fontData = label.getFont().getFontData()[0];
		resultFont = new Font(Display.getDefault(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
		resultLabel.setFont(resultFont);

		// A three-column row holding the check box, its label and the limit text, spanning both
		// columns of the main grid.
		Composite compo = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		compo.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		compo.setLayoutData(layoutData);
		
		final Button button = new Button(compo, SWT.CHECK);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		button.setSelection(flattenerContext.isColumnNameLimitEnabled());
		
		final Label colNameLabel = new Label(compo, SWT.NONE);
		colNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		colNameLabel.setText(Messages.getMessage("GeneratedColumnsPage_columnNameMaxLength"));
		colNameLabel.setEnabled(flattenerContext.isColumnNameLimitEnabled());
		
		limitText = new Text(compo, SWT.BORDER);
		limitText.setText(String.valueOf(flattenerContext.getColumnNameMaxLength()));
		layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layoutData.widthHint = 50;
		limitText.setLayoutData(layoutData);
		limitText.setEnabled(flattenerContext.isColumnNameLimitEnabled());
		// Each edit re-validates and asks the container to re-check its buttons, because
		// isPageComplete depends on getErrorMessage.
		limitText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				updateColumnLimit();
				getContainer().updateButtons();
			}
		});
		
		button.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				flattenerContext.setColumnNameLimitEnabled(button.getSelection());
				colNameLabel.setEnabled(flattenerContext.isColumnNameLimitEnabled());
				limitText.setEnabled(flattenerContext.isColumnNameLimitEnabled());
				// Unchecking clears any pending invalid-limit error so it no longer blocks
				// completion; for example, text "abc" and then unchecking removes the error.
				// Checking re-validates whatever text is present.
				if(flattenerContext.isColumnNameLimitEnabled()) updateColumnLimit(); else setErrorMessage(null);
				getContainer().updateButtons();
			}
		});
		
		

		// The table is built once but stays hidden until setVisible finds multi-output enabled.
		tableContent = new Composite(composite, SWT.NONE);
		tableContent.setLayout(new GridLayout());
		createMultiOutputsResultsControls(tableContent);
		tableContent.setLayoutData(hide);
		tableContent.setVisible(false);
		
		if(needExtraFlattenerControls()){
			createExtraFlattenerControls(composite);
		}
		
		setControl(composite);
	}
	
	/**
	 * Only a positive parsed value is written to the context. Zero, a negative number, empty text
	 * or text that is not an int sets the error and keeps the previous stored value. For example,
	 * " 30 " stores 30, "0" gives an error, and "" throws NumberFormatException and gives an
	 * error.
	 */
	private void updateColumnLimit() {
		String value = limitText.getText().trim();
		try {
			int limit = Integer.parseInt(value);
			if(limit <= 0) setErrorMessage(Messages.getMessage("GeneratedColumnsPage_invalidColumnNameMaxLength"));
			else {
				setErrorMessage(null);
				flattenerContext.setColumnNameMaxLength(limit);
			}
			
		} catch (NumberFormatException e) {
			setErrorMessage(Messages.getMessage("GeneratedColumnsPage_invalidColumnNameMaxLength"));
		}
	}

	/**
	 * Returns true as soon as any process needs UI, so createControl adds extra controls only when
	 * at least one will appear.
	 */
	private boolean needExtraFlattenerControls() {
		for(ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses){
			if(extraFlattenerProcess.needUI()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each contributed control spans both grid columns and is placed below the table, in list
	 * order.
	 */
	private void createExtraFlattenerControls(Composite parent) {
		for(ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses){
			if(extraFlattenerProcess.needUI()){
				GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
				layoutData.horizontalSpan = 2;
				Control extraControl = extraFlattenerProcess.createControl(parent, flattenerContext);
				extraControl.setLayoutData(layoutData);
			}
		}
	}

	private void updateExtraFlattenerControls() {
		for(ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses){
			if(extraFlattenerProcess.needUI()){
				extraFlattenerProcess.update(flattenerContext);
			}
		}
	}
	
	/**
	 * A logical AND over all processes, whether or not they have UI; an empty list yields true.
	 */
	private boolean areExtraFlattenerProcessesComplete() {
		for(ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses){
			if(!extraFlattenerProcess.isComplete(flattenerContext)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Rows are OutputGeneratedColumnsInfo elements from the list given to setInput;
	 * ArrayContentProvider turns that list into rows.
	 */
	private void createMultiOutputsResultsControls(Composite composite) {
		viewer = new TableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		addColumns(viewer);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		viewer.getControl().setLayoutData(tableGridData());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
	}

	@Override
	public void setVisible(boolean visible) {
		// Runs on hide as well as show. In single-output mode, a total above 1000 warns and
		// anything else clears the message: 1001 warns, 1000 clears.
		resultLabel.setText(Long.toString(flattenerContext.getGeneratedColumns().getTotalNbrOfGeneratedColumns()));
		if(!flattenerContext.isMultiOutputEnabled()){
			if(flattenerContext.getGeneratedColumns().getTotalNbrOfGeneratedColumns() > 1000L){
				setMessage(Messages.getMessage("GeneratedColumnsPage_Warning"),
						IMessageProvider.WARNING);
			}else{
				setMessage(null);
			}
		}
		
		// Relayout so the label resizes to the new number.
		resultLabel.getParent().layout(true);
		// Resets the field to the stored value, discarding an unsaved invalid entry; setText also
		// fires the modify listener, which re-validates.
		limitText.setText(String.valueOf(flattenerContext.getColumnNameMaxLength()));
		// Runs after the single-output total check so its pivot warning can replace that message.
		displayResultsForMultiOuputIfNeeded(visible);
		updateExtraFlattenerControls();
		
		//Refresh the status shown by the wizard container
		getContainer().updateMessage();
		
		// The base class is called last so that the content is already updated when the page
		// becomes visible.
		super.setVisible(visible);
	}

	@Override
	public boolean isPageComplete() {
		if (flattenerContext.hasValidStructure() && !flattenerContext.hasError() 
				&&  flattenerContext.getGeneratedColumns().getTotalNbrOfGeneratedColumns()>0 
				&& areExtraFlattenerProcessesComplete() && getErrorMessage() == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Disposes every process, not only those with UI. Clearing the list afterwards makes a second
	 * call do nothing.
	 */
	private void disposeExtraFlattenerControls() {
		for(ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses){
			extraFlattenerProcess.dispose();
		}
		extraFlattenerProcesses.clear();
	}

	@Override
	public void dispose() {
		// Null when createControl never ran.
		if(resultFont != null){
			resultFont.dispose();
		}
		
		disposeExtraFlattenerControls();
		super.dispose();
	}

	/**
	 * Builds three columns: the output index, with a warning icon and tooltip when no pivot is
	 * defined, the output node path name, and the generated column count, painted red above 1000.
	 */
	private void addColumns(TableViewer viewer) {
		TableViewerColumn colOutputModelIndex = creatNewColumn(viewer, SWT.LEFT, 100,
				Messages.getMessage("GeneratedColumnsPage_Column_Index"), true);
		colOutputModelIndex.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				OutputGeneratedColumnsInfo info = (OutputGeneratedColumnsInfo) element;
				// The model index is zero-based, so index 0 shows as "1".
				return String.valueOf(info.getOutputModelIndex() + 1);
			}
			
			@Override
			public Image getImage(Object element) {
				OutputGeneratedColumnsInfo info = (OutputGeneratedColumnsInfo) element;
				// A shared workbench image, so the page does not dispose it.
				Image warningIcon = PlatformUI.getWorkbench()
			            .getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
				if (!info.hasDefinedPivot()) return warningIcon;
				
				return null;
			}
			
			@Override
			public String getToolTipText(Object element) {
				OutputGeneratedColumnsInfo info = (OutputGeneratedColumnsInfo) element;
				if (!info.hasDefinedPivot()) {
					return Messages.getMessage("GeneratedColumnsPage_noPivot_warning");
				}
				return null;
			}
		});

		TableViewerColumn colOutputName = creatNewColumn(viewer, SWT.LEFT, 300,
				Messages.getMessage("GeneratedColumnsPage_Column_OutputName"), true);
		colOutputName.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				OutputGeneratedColumnsInfo info = (OutputGeneratedColumnsInfo) element;
				return info.getOutputNodePathName();
			}

		});

		TableViewerColumn colGeneratedColumnNumber = creatNewColumn(viewer, SWT.LEFT, 300,
				Messages.getMessage("GeneratedColumnsPage_Column_GeneratedColumnNumber"), true);
		colGeneratedColumnNumber.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {	
				OutputGeneratedColumnsInfo info = (OutputGeneratedColumnsInfo) element;
				return String.valueOf(info.getGeneratedColumnNumber());
			}
			// Rendering a row with more than 1000 columns also sets the page warning. Because this
			// happens during painting, it replaces the pivot message set by
			// displayResultsForMultiOuputIfNeeded; for example, 1500 shows in red and triggers the
			// warning.
			@Override
			public Color getForeground(Object element) {
				OutputGeneratedColumnsInfo info = (OutputGeneratedColumnsInfo) element;
				if(info.getGeneratedColumnNumber() > 1000L){
					setMessage(Messages.getMessage("GeneratedColumnsPage_Warning_MultiOutput"), IMessageProvider.WARNING);
					return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
				}
				return null;
			}
		});
		
		// Without this call, the getToolTipText results are never displayed.
		ColumnViewerToolTipSupport.enableFor(viewer);

	}

	private TableViewerColumn creatNewColumn(TableViewer viewer, int style, int width, String str, boolean resizable) {
		TableViewerColumn newColumn = new TableViewerColumn(viewer, style);
		newColumn.getColumn().setWidth(width);
		newColumn.getColumn().setText(str);
		newColumn.getColumn().setResizable(resizable);
		return newColumn;
	}

	/**
	 * In multi-output mode it scans the output models until the first one without a pivot, warns
	 * or clears the message, loads the per-output info and shows the table. Otherwise it warns if
	 * the main model lacks a pivot, and clears the message only at 1000 columns or fewer, so the
	 * over-1000 warning from setVisible survives. It then hides the table.
	 */
	private void displayResultsForMultiOuputIfNeeded(boolean visible){
		if(flattenerContext.isMultiOutputEnabled()){
			
			boolean hasUndefinedPivotOutput = false;
			
			for(RepeatableElementModel model : flattenerContext.getModel().getOutputModels()) {
				if (!model.hasPivot()) {
					hasUndefinedPivotOutput = true;
					break;
				}
			}
			if(hasUndefinedPivotOutput) 
				setMessage(Messages.getMessage("GeneratedColumnsPage_noPivot_multi_warning"),
						IMessageProvider.WARNING);
			else setMessage(null);
			viewer.setInput(flattenerContext.getGeneratedColumns().getGeneratedColumnsInfoPerOutputList());
			tableContent.setLayoutData(tableGridData());
			tableContent.setVisible(true);
		}else {
			if(!flattenerContext.getModel().getMainModel().hasPivot()) {
				setMessage(Messages.getMessage("GeneratedColumnsPage_noPivot_warning"),
						IMessageProvider.WARNING);
			}
			else if(flattenerContext.getGeneratedColumns().getTotalNbrOfGeneratedColumns() <= 1000L) setMessage(null);
			
			tableContent.setLayoutData(hide);
			tableContent.setVisible(false);
		}
		// Relayout so the changed layout data and visibility take effect.
		tableContent.getParent().layout(true);
	}

	/**
	 * Returns a new instance on each call because it is applied to both the viewer control and its
	 * container.
	 */
	private GridData tableGridData() {
		GridData tableGridData = new GridData();
		tableGridData.verticalAlignment = GridData.FILL;
		tableGridData.horizontalSpan = 2;
		tableGridData.grabExcessHorizontalSpace = true;
		tableGridData.grabExcessVerticalSpace = true;
		tableGridData.horizontalAlignment = GridData.FILL;
		return tableGridData;
	}

}
