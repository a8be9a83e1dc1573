/*
 * Final wizard page showing the name of the structure used for the first connection of one
 * direction. isGenerated picks the label text and also picks where the name comes from: the
 * connection's own name, or the structure mapped to that connection in config. The text is filled
 * in pageChanged when this page becomes selected, so createControl must run first to create the
 * structure label.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.gui.wizard.IWizardImageHolder;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.talend.core.model.process.IConnection;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ConnectionType;

public class ThMapSingleStructCreationEndPage extends WizardPage implements IPageChangedListener {
	
	
	private IWizardImageHolder wizardImageHolder;
	private ConnectionType connectionType;
	private MapCreationComponentConfiguration config;
	private boolean isGenerated;
	private Label structure;
	
	public ThMapSingleStructCreationEndPage(ConnectionType pConnectionType, MapCreationComponentConfiguration pConfig, IWizardImageHolder pWizardImageHolder, boolean isGenerated) {
		// Fixed page name, the same for every instance; the title and message reuse the
		// multi-structure page's message keys.
		super("GeneratedUnwrappedStructurePage");
		this.connectionType = pConnectionType;
		this.config = pConfig;
		this.wizardImageHolder = pWizardImageHolder;
		this.isGenerated = isGenerated;
		this.setTitle(NLS.bind(Messages.ThMapMultiStructCreationEndPage_title, connectionType.toTitleString()));
		this.setMessage(NLS.bind(Messages.ThMapMultiStructCreationEndPage_pagedescription, connectionType), INFORMATION);
	}
	

	/**
	 * Create top-level element for page.
	 * 
	 * @param parent
	 *            Parent composite
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		// The image holder is optional; when present, it receives the page's top composite as its
		// current panel.
		if (wizardImageHolder != null) {
			wizardImageHolder.addCurrentPanel(composite);
		}
		
		Composite descriptionComp = new Composite(composite, SWT.NONE);
		// Two columns so the description label and the structure name sit on one row.
		descriptionComp.setLayout(new GridLayout(2, false));
		descriptionComp.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		
		Label label = new Label(descriptionComp, SWT.BEGINNING);
		GridData lblGd = new GridData(SWT.BEGINNING);
		label.setLayoutData(lblGd);

		label.setText(NLS.bind((isGenerated ? Messages.ThMapSingleStructCreationEndPage_desc : Messages.ThMapSingleStructCreationEndPage_descReuse), connectionType));
		
		structure = new Label(descriptionComp, SWT.BEGINNING);
		GridData structGd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
		// Width left for the name is the composite's preferred width minus the label's, minus 50;
		// for example 400 − 150 − 50 = 200 px. It is computed once at creation.
		structGd.widthHint = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - 50;
		structure.setLayoutData(structGd);
		
		setControl(composite);
	}


	
	/**
	 * Set the WizardImageHolder
	 * 
	 * @param mapWizardHolder
	 */
	public void setWizardImageHolder(IWizardImageHolder mapWizardHolder) {
		this.wizardImageHolder = mapWizardHolder;
	}
	
	public void pageChanged(PageChangedEvent evt) {
		Object selectedPage = evt.getSelectedPage();

		if (selectedPage == this) {
			// An IN connection type uses incoming connection 0; any other type uses outgoing
			// connection 0.
			IConnection connection = (ConnectionType.IN.equals(connectionType)) ? config.getIncomingConnection(0) : config.getOutgoingConnection(0);
			// In the reuse case the name is the toString of the structure that config maps to that
			// connection.
			String structName = isGenerated ? connection.getName() : config.getConnectionStructures(connectionType).get(connection).toString();
			structure.setText(structName);
			// pack resizes the label to fit the new name.
			structure.pack();
			setPageComplete(true);
			getWizard().getContainer().updateButtons();
		}
	
	}
}
