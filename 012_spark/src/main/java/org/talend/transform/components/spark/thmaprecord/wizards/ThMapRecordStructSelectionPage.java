/*
 * Repository page for picking an existing structure for one connection. Each time validation
 * succeeds and the selection is a StructNode, that node is stored in the shared configuration
 * under the connection and direction, where the end pages read it. isPageComplete sets an
 * information message naming the connection whenever no error message is present.
 */
package org.talend.transform.components.spark.thmaprecord.wizards;

import com.valtano.base.BaseNode;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.process.IConnection;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;

public class ThMapRecordStructSelectionPage extends NodePage {
	
    protected IWizardImageHolder wizardImageHolder;
	/**
	 * The connection whose structure is picked here; it is the key used when storing the
	 * selection.
	 */
	IConnection correspondingConnection;
	MapCreationSparkComponentConfiguration config;
	ConnectionType type;
	
    public ThMapRecordStructSelectionPage(ConnectionType pType, IConnection pCorrespondingConnection, 
    		MapCreationSparkComponentConfiguration pConfig, IStructuredSelection defaultSelection, IWizardImageHolder pWizardImageHolder) {
        // runtime type 150 is the structure node type
        super(Editor.getEditor().getRuntime().getType(150), 64, defaultSelection);
        setFilterReposType("Structures", false);
        setTitle(Messages.StructSelectionPage_title);
        correspondingConnection=pCorrespondingConnection;
        config=pConfig;
        type=pType;
        wizardImageHolder = pWizardImageHolder;
    }
    
    private void setDescription() {
		setMessage(NLS.bind(Messages.ThMapRecordStructSelectionPage_desc, correspondingConnection.getName(), type ), IMessageProvider.INFORMATION);
	}

    @Override
    public void createControl(Composite parent) {
        // Dialog units are initialised from the parent's font before any controls are built.
        initializeDialogUnits(parent);

        setResourceLabel(Messages.ThMapRecordStructSelectionPage_select_lbl);
        // The label and holder are set before super.createControl, so they are in place when the
        // controls are built.
        super.setWizardImageHolder(wizardImageHolder);
        super.createControl(parent);
    }
    
    @Override
    public boolean isPageComplete() {
    	boolean result = super.isPageComplete();
    	// The information message is reset only when no error is shown.
    	if (getErrorMessage() == null) {
    		setDescription();
    	}
    	return result;
    }
    
    public IConnection getCorrespondingConnection() {
		return correspondingConnection;
	}

	@Override
	protected boolean validatePage() {
		boolean isValid = super.validatePage();
		// Only a valid StructNode selection is stored; other selections leave the configuration
		// unchanged, so an earlier choice stays.
		if (isValid) {
			BaseNode selectedNode = getSelectedNode();
			if (selectedNode instanceof StructNode) {
				config.setConnectionStruct(type, correspondingConnection, (StructNode) selectedNode);
			}
		}
		return isValid;
	}
}
