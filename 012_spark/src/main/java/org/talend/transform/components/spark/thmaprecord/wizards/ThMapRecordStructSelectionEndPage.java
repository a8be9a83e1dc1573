/*
 * Summary page for one connection's structure choice. It shows a single description line built
 * from the selection type. For GENERATE it names the connection; for EXISTING it names the
 * structure currently stored in the shared configuration for that connection. The text is rebuilt
 * whenever isPageComplete is queried, so it follows later changes to the configuration. Any other
 * selection type makes the description step throw IllegalArgumentException.
 */
package org.talend.transform.components.spark.thmaprecord.wizards;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.talend.core.model.process.IConnection;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;

public class ThMapRecordStructSelectionEndPage extends WizardPage {

    /**
     * Text for the blank label and the description used when no structure has been chosen yet.
     */
    private static final String EMPTY_NAME = "";

    private IWizardImageHolder wizardImageHolder;

    private MapCreationSparkComponentConfiguration config;

    private ConnectionType connectionType;

    private IConnection correspondingConnection;

    /**
     * Fixed at construction; selects which description branch runs.
     */
    private StructSelection _structureSelectionType;
    /**
     * Created in createControl; updateDescription needs it, so the control must be built before
     * isPageComplete is called.
     */
    private Label descriptionLabel;

    public ThMapRecordStructSelectionEndPage(MapCreationSparkComponentConfiguration pConfig,
            ConnectionType pConnectionType, IConnection pCorrespondingConnection, IWizardImageHolder pWizardImageHolder,
            StructSelection structureSelectionType) {
        super("StructureSelectionEnd");
        config = pConfig;
        connectionType = pConnectionType;
        correspondingConnection = pCorrespondingConnection;
        _structureSelectionType = structureSelectionType;
        wizardImageHolder = pWizardImageHolder;
        setTitle(NLS.bind(Messages.ThMapRecordSingleStructCreationEndPage_nonwrappedStruct_pageTitle,
                pConnectionType.toTitleString()));
        setMessage(NLS.bind(Messages.ThMapRecordSingleStructCreationEndPage_nonwrappedStruct_desc, pConnectionType),
                IMessageProvider.INFORMATION);
    }

    public void createControl(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(composite);
        }

        Label nameLabel = new Label(composite, SWT.NONE);
        // An empty label takes a grid row above the description.
        nameLabel.setText(EMPTY_NAME);

        descriptionLabel = new Label(composite, SWT.NONE);
        descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        updateDescription();

        setControl(composite);
    }

    protected void updateDescription() {
        descriptionLabel.setText(getSelectionDescription());
    }

    public void setWizardImageHolder(IWizardImageHolder mapWizardHolder) {
        wizardImageHolder = mapWizardHolder;
    }

    /**
     * The container queries this on each button update, so the description is refreshed as a side
     * effect before completeness is reported.
     */
    @Override
    public boolean isPageComplete() {
        updateDescription();
        return super.isPageComplete();
    }

    private String getSelectionDescription() {
        String connectionName = correspondingConnection.getName();
        switch (_structureSelectionType) {
        case GENERATE:
            return NLS.bind(Messages.ThMapRecordStructSelectionEndPage_genDesc, connectionName, connectionType);
        case EXISTING:
            // Looks up the structure stored for this connection in its direction; a connection
            // with no structure yet yields null.
            StructNode structNode = config.getConnectionStructures(connectionType).get(correspondingConnection);
            String selectedStructureName = structNode != null ? structNode.getName() : null;
            if (selectedStructureName != null) {
                return NLS.bind(Messages.ThMapRecordStructSelectionEndPage_existingStruct_Desc, connectionType,
                        selectedStructureName);
            } else {
                // No structure chosen yet, so the description is left blank.
                return EMPTY_NAME;
            }
        default:
            // IMPORT and any other value land here.
            throw new IllegalArgumentException(Messages.ThMapRecordStructSelectionEndPage_unsupportedSel);
        }
    }

}
