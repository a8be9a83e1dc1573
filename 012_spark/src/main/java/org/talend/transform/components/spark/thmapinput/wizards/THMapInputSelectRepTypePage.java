/*
 * Wizard page where the user picks the input structure and its input representation for the map
 * input component, working on a THMapInputConfiguration. The structure button and the
 * representation combo can be changed only while a new map is being created. validateConfig checks
 * a fixed sequence of conditions and reports the first that fails, or the page description with OK
 * status when none does. The selected structure is written to the configuration in
 * updateStructOrMap, and the representation combo is filled from the structure node's input
 * representations.
 */
package org.talend.transform.components.spark.thmapinput.wizards;

import com.valtano.gui.ResourceSelectDialog;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.view.wizard.AbstractSelectRepTypePage;
import org.talend.transform.components.spark.common.view.wizard.ValidationInfo;
import org.talend.transform.components.spark.common.view.wizard.ValidationInfo.Status;
import org.talend.transform.components.spark.thmapinput.THMapInputConfiguration;
import org.talend.transform.components.spark.utils.SWTUtils;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.signature.SignatureType;

public class THMapInputSelectRepTypePage extends AbstractSelectRepTypePage<THMapInputConfiguration> {

    /**
     * True when the owning wizard is creating a new map; it controls whether the selection widgets
     * are enabled.
     */
    private boolean isMapInputCreation = false;
    
    public THMapInputSelectRepTypePage(THMapInputConfiguration config, boolean isMapCreation) {
        super(config, Messages.SelectRepTypePage_struct_title);
        this.isMapInputCreation = isMapCreation;
        // 1 is the JFace information message type, so the description shows as information rather
        // than as an error.
        setMessage(Messages.THMapInputDialog_description, 1);
    }
    
    @Override
    protected void createContent(Composite parent, THMapInputConfiguration config) {
        // Prefilled with getStructure(), which is the map's input struct name when a map exists,
        // or else the stored value or an empty string.
        createStructOrMap(SWTUtils.inlineComposite(parent, 3), Messages.THConvertFileDialog_structure, config.getStructure());
        createInputRep(SWTUtils.inlineComposite(parent, 2));
        // map select button selection should be disabled when map is already existing
        getSelectStructOrMapButton().setEnabled(isMapInputCreation);
        // input representation should be disable when map exists
        getInputRepCombo().setEnabled(isMapInputCreation);

    }

    @Override
    protected void showResourceDialog(IProject currentIProject, THMapInputConfiguration config) {
        StrucOrMapSetValue setValue = new StrucOrMapSetValue() {

            @Override
            protected void updateConfig(THMapInputConfiguration config, String value) {
            }
        };
        ResourceSelectDialog.showDialog(getShell(), Messages.SelectRepTypePage_selectStructure,
                currentIProject, getSelectedFile(config), 32,
                "Structures", setValue, true, false, false);
    }

    @Override
    protected IFile getSelectedFile(THMapInputConfiguration config) {
        // Gives the dialog the structure's workspace file to preselect; null when no structure
        // node resolves.
        if (config.getStructureNode() != null) {
            return config.getStructureNode().getResource();
        }
        return null;
    }

    @Override
    protected void postCreateControl() {
    }

    @Override
    public boolean canFlipToNextPage(THMapInputConfiguration config) {
        // Moving to the next page is allowed only once a signature type other than NONE is chosen.
        if (config.getSignatureType() != SignatureType.NONE) {
            return true;
        }
        return false;
    }

    @Override
    protected ValidationInfo validateConfig(THMapInputConfiguration config) {
        String message = null;
        // Assume error
        Status status = Status.ERROR;

        // Checks run in this order: no structure node, no structure selected, map deleted,
        // structure without input representations, no representation selected.
        if (config.getStructureNode() == null) {
            // Before the page is created a missing structure is a first-time prompt with
            // TO_BE_DEFINED status rather than an error.
            if (this.isCreated()) {
                message = Messages.THConvertFileDialog_structureDoesNotExists;
            }
            else {
                message = Messages.THConvertFileDialog_structureDoesNotExists_first;
                status = Status.TO_BE_DEFINED;
            }
        }
        else if (!isStructureDefined()) {
            // Missing structure
            message = Messages.THConvertFileDialog_structureMissing;
        }
        else if (config.isMainObjectDeleted()) {
            message = Messages.THMapInput_mapDeleted;
        }
        else {
            Set<Representation> reps = FieldUtil.getInputReps(config.getStructureNode());
            if (reps.isEmpty()) {
                // No input representation available on the structure
                message = Messages.SelectRepTypePage_invalidInputRep;
            }
            else if (!isInputRepDefined()) {
                // Missing input representation
                message = Messages.THConvertFileDialog_inputRepMissing;
            }
        }

        // Reached only when no check set a message, so OK status always comes with the page
        // description.
        if (message == null) {
            message = Messages.THMapInputDialog_description;
            status = Status.OK;
        }

        return new ValidationInfo(message, status);
    }

    @Override
    protected void updateStructOrMap(THMapInputConfiguration config) {
        config.setStructure(getSelectedStructOrMap());
    }

    @Override
    protected void updateOutputRep(THMapInputConfiguration config) {
    }

    @Override
    protected void selectDefaultInputRep(THMapInputConfiguration config) {
        if (config.getStructureNode() != null) {
            Set<Representation> reps = FieldUtil.getInputReps(config.getStructureNode());
            // Lists the structure's input representations in the combo before the default is
            // picked; with no structure node the combo is left as it was.
            setComboItems(getInputRepCombo(), reps, null);
        }
        selectDefaultInputRepForStructure(config);
    }
}
