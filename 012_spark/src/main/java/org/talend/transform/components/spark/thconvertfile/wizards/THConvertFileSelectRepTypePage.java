/*
 * Presents the convert-file wizard page where a structure, an input representation and an output
 * representation are chosen, and keeps the THConvertFileConfiguration in step with those choices.
 * createContent lays out the three rows, the inherited page logic calls back into the update and
 * validation hooks, and validateConfig turns the configuration into one message and status.
 * Picking a new structure clears the output representation, and updateOutputRep fills the output
 * combo only once an input representation is set. The next page is reachable only when the
 * configuration's signature type is not NONE.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import com.valtano.gui.ResourceSelectDialog;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.view.wizard.AbstractSelectRepTypePage;
import org.talend.transform.components.spark.common.view.wizard.ValidationInfo;
import org.talend.transform.components.spark.common.view.wizard.ValidationInfo.Status;
import org.talend.transform.components.spark.thconvertfile.THConvertFileConfiguration;
import org.talend.transform.components.spark.utils.SWTUtils;
import org.talend.transform.signature.SignatureType;

public class THConvertFileSelectRepTypePage extends AbstractSelectRepTypePage<THConvertFileConfiguration> {

    /**
     * True when the configuration arrived with an output representation; it is set once in the
     * constructor and read by postCreateControl.
     */
    private boolean isConfigured = true;

    public THConvertFileSelectRepTypePage(THConvertFileConfiguration config) {
        super(config, Messages.SelectRepTypePage_struct_title);
        this.setMessage(Messages.THConvertFileDialog_description, INFORMATION);
        // A null or zero-length output representation counts as not configured; for example ""
        // gives false.
        isConfigured = !(config.getOutputRep() == null || config.getOutputRep().length() <= 0);
    }

    @Override
    protected void createContent(Composite parent, THConvertFileConfiguration config) {
        createStructOrMap(SWTUtils.inlineComposite(parent, 3), Messages.THConvertFileDialog_structure, config.getStructure());
        createInputRep(SWTUtils.inlineComposite(parent, 2));
        createOutputRep(SWTUtils.inlineComposite(parent, 2));
    }

    @Override
    protected void showResourceDialog(IProject currentIProject, THConvertFileConfiguration config) {
        // Choosing a structure through the dialog empties the output representation, so the output
        // choice has to be made again for the new structure.
        ResourceSelectDialog.SetValue setValue = new StrucOrMapSetValue() {

            @Override
            protected void updateConfig(THConvertFileConfiguration config, String value) {
                config.setOutputRep("");
            }
        };
        String title = Messages.SelectRepTypePage_selectStructure;
        ResourceSelectDialog.showDialog(this.getShell(), title, currentIProject, getSelectedFile(config),
                32, "Structures", setValue, true, false, false); //$NON-NLS-1$
    }

    @Override
    protected IFile getSelectedFile(THConvertFileConfiguration config) {
        // Returns the resource behind the current structure node, which showResourceDialog passes
        // to the dialog as its initial selection; null when no structure is set.
        if (config.getStructureNode() != null) {
            return config.getStructureNode().getResource();
        }
        return null;
    }

    @Override
    protected void postCreateControl() {
        // Only a page opened without an output representation calls updateStructOrMap once its
        // controls exist, so an already configured page keeps its loaded values.
        if (!isConfigured) {
            updateStructOrMap();
        }
    }

    @Override
    protected boolean canFlipToNextPage(THConvertFileConfiguration config) {
        // Forward navigation depends only on the signature type, not on the status validateConfig
        // returns.
        if (config.getSignatureType() != SignatureType.NONE) {
            return true;
        }
        return false;
    }

    @Override
    protected ValidationInfo validateConfig(THConvertFileConfiguration config) {
        // Checks run in a fixed order and the first failing one sets the message; every failure
        // except the not-yet-created case keeps ERROR.
        Status status = Status.ERROR;
        String message = null;
        if (config.getStructureNode() == null) {
            // Before the page is created, a missing structure is reported with the first-time
            // message and TO_BE_DEFINED rather than as an error.
            if (isCreated()) {
                message = Messages.THConvertFileDialog_structureDoesNotExists;
            } else {
                message = Messages.THConvertFileDialog_structureDoesNotExists_first;
                status = Status.TO_BE_DEFINED;
            }
        } else if (!isStructureDefined()) {
            message = Messages.THConvertFileDialog_structureMissing;
        } else if (config.isMainObjectDeleted()) {
            message = Messages.THConvertFileDialog_structureDeleted;
        } else if (!isInputRepDefined()) {
            message = Messages.THConvertFileDialog_inputRepMissing;
        } else if (!FieldUtil.getInputReps().contains(config.getInputRepresentation())) {
            message = Messages.SelectRepTypePage_invalidInputRep;
        } else if (!isOutputRepDefined()) {
            message = Messages.THConvertFileDialog_outputRepMissing;
        }
        // When no check failed, the message is still null, so the page shows its description with
        // status OK.
        if (message == null) {
            message = Messages.THConvertFileDialog_description;
            status = Status.OK;
        }
        return new ValidationInfo(message, status);
    }

    @Override
    protected void updateStructOrMap(THConvertFileConfiguration config) {
        config.setStructure(getSelectedStructOrMap());
    }

    @Override
    protected void selectDefaultInputRep(THConvertFileConfiguration config) {
        selectDefaultInputRepForStructure(config);
    }

    @Override
    protected void updateOutputRep(THConvertFileConfiguration config) {
        Combo outputRepCombo = getOutputRepCombo();
        // The output list is filled only when the combo exists and the input rep holds non-blank
        // text; "  " counts as blank here.
        if (outputRepCombo != null && config.getInputRep() != null && config.getInputRep().trim().length() > 0) {
            // Always offers all possible output reps.
            Set<String> outputReps = FieldUtil.getOutputReps().stream().map(Enum::name).collect(Collectors.toSet());
            String outputRep = null;
            // A previously chosen output rep is captured before setItems replaces the list, then
            // re-applied with setText.
            if (config.getOutputRep() != null && config.getOutputRep().length() > 0) {
                outputRep = config.getOutputRep();
            }
            outputRepCombo.setItems(outputReps.toArray(new String[outputReps.size()]));
            if (outputRep != null) {
                outputRepCombo.setText(outputRep);
            }
        } else if (outputRepCombo != null) {
            // Without an input rep the combo is left with no items.
            outputRepCombo.setItems(Collections.emptyList().toArray(new String[0]));
        }
    }

}
