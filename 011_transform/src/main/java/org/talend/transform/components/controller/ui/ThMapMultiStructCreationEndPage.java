/*
 * Final wizard page that previews every structure the configuration holds for one connection
 * direction. It is a page-change listener. When it becomes the selected page, it reloads the
 * preview from config for its connection type, marks itself complete and asks the container to
 * refresh its buttons. createControl must have run before that event, because the preview is
 * created there.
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.views.WrapperStructurePreview;

public class ThMapMultiStructCreationEndPage extends WizardPage implements IPageChangedListener {
	
	
	private IWizardImageHolder wizardImageHolder;
	private ConnectionType connectionType;
	private MapCreationComponentConfiguration config;
	private WrapperStructurePreview preview;

	
	public ThMapMultiStructCreationEndPage(ConnectionType pConnectionType, MapCreationComponentConfiguration pConfig, IWizardImageHolder pWizardImageHolder) {
		// The page name is fixed, so every instance carries the same name.
		super("GeneratedStructuresPage");
		this.connectionType = pConnectionType;
		this.config = pConfig;
		this.wizardImageHolder = pWizardImageHolder;
		this.setTitle(NLS.bind(Messages.ThMapMultiStructCreationEndPage_title, connectionType.toTitleString()));
		// The title uses the type's title form, while the message and label bind the type itself.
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
		Label label = new Label(composite, SWT.WRAP);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalIndent = 10;
		label.setLayoutData(layoutData);

		label.setText(NLS.bind(Messages.ThMapMultiStructCreationEndPage_description, connectionType));
		
		// Inner composite with 20 px vertical and 30 px horizontal margins that fills the
		// remaining space and holds the bordered, scrollable preview.
		Composite compo = new Composite(composite, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.marginHeight = 20;
		layout.marginWidth = 30;
		compo.setLayout(layout);
		compo.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		preview = new WrapperStructurePreview();
		Control previewControl = preview.createControl(compo, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		previewControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		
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

		// Events for other pages are ignored.
		if (selectedPage == this) {
			
			// The contents are reloaded each time the page is shown, so structures changed on
			// earlier pages appear here.
			preview.refreshContents(config.getConnectionStructures(connectionType));			
			setPageComplete(true);
			getWizard().getContainer().updateButtons();
		}
	
	}
}
