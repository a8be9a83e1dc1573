/*
 * Builds the final wizard page that lists the connections whose records will be generated. The
 * constructor binds the direction into the page title and info message. Later, createControl
 * builds a section whose text joins a lowercased direction message with one tab-indented line per
 * connection name. The image holder, if it is set before createControl runs, is given the page
 * composite.
 */
package org.talend.transform.components.spark.thmaprecord.wizards;

import com.valtano.gui.wizard.IWizardImageHolder;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;
import org.talend.core.model.process.IConnection;
import org.talend.transform.components.spark.Messages;

/**
 * Creates a wizard end page to display the link rows whose records will be generated
 */
public class ThMapRecordGenerateEndPage extends WizardPage {

    private IWizardImageHolder wizardImageHolder;
    private ConnectionType connectionType;
    private IConnection[] connections;

    public ThMapRecordGenerateEndPage(ConnectionType pConnectionType, IConnection[] pConnections,
                                      IWizardImageHolder pWizardImageHolder) {
        super("StructAutoGenerationEnd"); //$NON-NLS-1$

        connectionType = pConnectionType;
        connections = pConnections;
        wizardImageHolder = pWizardImageHolder;

        // The direction's localized label fills the placeholder in both the title and the message.
        setTitle(NLS.bind(Messages.ThMapRecordGenerateEndPage_title,
                connectionType));
        setMessage(NLS.bind(Messages.ThMapRecordGenerateEndPage_desc, connectionType), INFORMATION);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse .swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        // The holder is optional, and setWizardImageHolder has effect here only if called before
        // the control is created.
        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(composite);
        }

        Section descriptionLbl = new Section(composite, Section.DESCRIPTION | Section.EXPANDED);
        descriptionLbl.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
        StringBuffer description = new StringBuffer();

        description.append(NLS.bind(Messages.ThMapRecordGenerateEndPage_msg , connectionType.toString().toLowerCase()));

        // An empty array leaves only the header message, and each name goes on its own
        // tab-indented line.
        for (IConnection connection : connections) {
            description.append("\n\t").append(connection.getName()); //$NON-NLS-1$
        }
        descriptionLbl.setText(description.toString());

        // JFace expects createControl to register the page's top-level control this way.
        setControl(composite);
    }

    public void setWizardImageHolder(IWizardImageHolder mapWizardHolder) {
        wizardImageHolder = mapWizardHolder;
    }

}
