/*
 * Shows two tabs over the same configuration: a fields table first and a JSON view second. Each
 * child is created once, with the tab folder as its parent, and registers this composite as its
 * property listener. Their change events are passed on to this composite's own listeners. After
 * loading, both children are initialized. The JSON tab is then selected when the table has fields
 * but none of them is selected while a signature exists. Status comes from whichever child is
 * visible.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.fields.Field;
import org.talend.transform.components.spark.common.view.signature.AbstractSignatureComposite;
import org.talend.transform.components.spark.common.view.utils.UIConfig;

public class FieldsTabFolder extends  AbstractSignatureComposite implements IPropertyChangeListener{
	private TabFolder tabFolder;

	private FieldsTableComposite fieldsTable;

	private FieldsJsonComposite fieldsText;

	/**
	 * Index of the JSON tab, which createContents adds second.
	 */
	private static final int FIELDSTEXT_INDEX = 1;
	
	public FieldsTabFolder(Composite parent, int style, IConfiguration pConfig, UIConfig uiConfig) {
		super(parent, style, pConfig, uiConfig);
	}


	@Override
	protected void createContents(UIConfig uiConfig) {
		setLayout(new GridLayout());
		tabFolder = new TabFolder(this, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TabItem one = new TabItem(tabFolder, SWT.NULL);
		one.setText(Messages.FieldsTabFolder_fieldsTab);
		Control fieldsCtrl = getFieldsTable(uiConfig);
		fieldsCtrl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		one.setControl(fieldsCtrl); 

		TabItem two = new TabItem(tabFolder, SWT.NULL);
		two.setText(Messages.FieldsTabFolder_jsonTab);
		Control jsonCtrl = getJsonComposite(uiConfig);
		two.setControl(jsonCtrl); 
		jsonCtrl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Lazily creates the table with tabFolder as its parent, so tabFolder must already exist;
	 * later calls return the same instance.
	 */
	private Control getFieldsTable(UIConfig uiConfig) {
		if (fieldsTable == null) {
			fieldsTable = new FieldsTableComposite(tabFolder, SWT.NONE, config, uiConfig);
			fieldsTable.addPropertyChangeListener(this);
		}
		
		return fieldsTable;
	}
	
	private Control getJsonComposite(UIConfig uiConfig) {
		if (fieldsText == null) {
			fieldsText = new FieldsJsonComposite(tabFolder, SWT.NONE, config, uiConfig);
			fieldsText.addPropertyChangeListener(this);
		}
		
		return fieldsText;
	}
	
	@Override
	public void postLoadInitialization() {
		// The JSON view is initialized first, then the table. The table can still return null from
		// getFields afterwards, for example while its build is pending, and then the current tab
		// stays selected.
		fieldsText.postLoadInitialization();
		fieldsTable.postLoadInitialization();
		//if no fields selected and signature not null - switch to fieldsText
		if(fieldsTable.getFields() == null) { return;}
		List<Field> selectedFields = fieldsTable.getFields().getSelectedFields();
		String signature = config.getSignature();
		if ( (selectedFields != null && !selectedFields.isEmpty())
				|| signature == null || signature.isEmpty()) { 
			return;
		} 
		else { 
			tabFolder.setSelection(FIELDSTEXT_INDEX);
		}
	}

	@Override
	public IStatus getStatus() {
		// SWT hides the controls of unselected tabs, so this reports the status of the tab on
		// show; with neither child visible the result is OK.
		if(fieldsTable != null && fieldsTable.isVisible()) {
			return fieldsTable.getStatus();
		}
		else if(fieldsText != null && fieldsText.isVisible()) {
			return fieldsText.getStatus();
		}
		return Status.OK_STATUS;
	}


	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Relays child events unchanged through the inherited notify.
		notify(event);
	}

}
