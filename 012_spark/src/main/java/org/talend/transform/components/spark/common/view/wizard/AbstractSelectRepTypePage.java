package org.talend.transform.components.spark.common.view.wizard;

import com.valtano.base.BaseNode;
import com.valtano.gui.ResourceSelectDialog;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.view.utils.BaseWizardPage;
import org.talend.transform.components.spark.utils.SWTUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.signature.SignatureType;

/**
 * Common implementation for wizard pages allowing only selecting the Input or Output rep type.
 * 
 *
 * @param <T> {@link IConfiguration} to be used for this wizard
 */
public abstract class AbstractSelectRepTypePage<T extends IConfiguration> extends BaseWizardPage {
    private Text structOrMapText;
    private Button selectStructOrMapButton;
    private Combo inputRepCombo;
    private Combo outputRepCombo;

    private T config;

    /**
     * Initialises this wizard with the provided {@link IConfiguration}
     * 
     * @param config
     * @param title
     */
    public AbstractSelectRepTypePage(T config, String title) {
        super(title);
        this.setTitle(title);
        this.config = config;
    }

    /**
     * Creates and configures the layout controls
     */
    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 10;
        container.setLayout(layout);

        // Runs before setControl, so getControl() is still null while subclasses build their
        // widgets into the given container.
        createContent(container, config);

        setControl(container);
        // The flag is set only after the control exists. isPageComplete is overridden, so later
        // completeness queries run validateConfig.
        setPageComplete(false);

        postCreateControl();
    }

    protected Text getStructOrMapText() {
        return this.structOrMapText;
    }

    protected String getSelectedStructOrMap() {
        return structOrMapText.getText();
    }

    protected Button getSelectStructOrMapButton() {
        return this.selectStructOrMapButton;
    }

    /**
     * @return the combo of Input {@link Representation} s
     */
    protected Combo getInputRepCombo() {
        return inputRepCombo;
    }

    /**
     * @return the combo of Output {@link Representation} s
     */
    protected Combo getOutputRepCombo() {
        return outputRepCombo;
    }

    /**
     * @return the {@link IConfiguration} of this wizard
     */
    protected T getConfig() {
        return config;
    }

    /**
     * Responsible for creating all UI controls for this wizard page.
     * 
     * @param container to add the controls to
     * @param config to provide initial values of the controls.
     */
    protected abstract void createContent(Composite container, T config);

    /**
     * Called after {@link #createControl(Composite)} done creating and configuring the controls.
     */
    protected abstract void postCreateControl();

    @Override
    public boolean canFlipToNextPage() {
        // setCompatibleSignatureType changes the config, so it only happens once validation
        // passes. Every enablement check then repeats it.
        if (!isPageComplete())
            return false;

        config.setCompatibleSignatureType();
        return canFlipToNextPage(config);
    }

    protected abstract boolean canFlipToNextPage(T config);

    @Override
    public boolean isPageComplete() {
        // Each completeness check also rewrites the page message through isValid.
        return isValid();
    }

    /**
     * @return true if input {@link Representation} is defined.
     */
    protected boolean isInputRepDefined() {
        if (config.getInputRepresentation() != null) {
            return true;
        }
        return false;
    }

    /**
     * @return true if output {@link Representation} is defined.
     */
    protected boolean isOutputRepDefined() {
        if (config.getOutputRepresentation() != null) {
            return true;
        }
        return false;
    }

    /**
     * @return true if the structure name is defined
     */
    protected boolean isStructureDefined() {
        // A null, empty or whitespace-only structure name counts as undefined.
        if (config.getStructure() != null && config.getStructure().trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @param config
     * @return the {@link ValidationInfo} for the given {@link IConfiguration}
     */
    protected abstract ValidationInfo validateConfig(T config);

    protected boolean isValid() {
        // validateConfig must return a non-null result; its message and type go straight to the
        // message line.
        ValidationInfo validationInfo = validateConfig(config);
        setMessage(validationInfo.getMessage(), validationInfo.getMessageType());
        return validationInfo.isValid();
    }

    /**
     * Creates the controls for selecting the structure or map
     * 
     * @param container to add the controls on, this is expected to have 3 columns.
     * @param structOrMapLabel to be used for the structure or map label
     * @param structOrMap name of the selected structure or map
     */
    protected void createStructOrMap(Composite container, String structOrMapLabel, String structOrMap) {
        Label lbtFirstName = new Label(container, SWT.NONE);
        lbtFirstName.setText(structOrMapLabel);
        SWTUtils.setFixedWidthLayoutData(lbtFirstName, getUIConfig().getLeftLabelWidth());

        // Column 2
        structOrMapText = new Text(container, SWT.READ_ONLY | SWT.BORDER);
        SWTUtils.setFilledCenteredLayoutData(structOrMapText);
        // Stays read-only: the text only changes through StrucOrMapSetValue after the dialog
        // returns.
        structOrMapText.setEditable(false);

        // Output structure or map name
        if (structOrMap != null) {
            structOrMapText.setText(structOrMap);
        }

        // Column 3
        selectStructOrMapButton = new Button(container, SWT.NONE);
        selectStructOrMapButton.setText(Messages.SelectRepTypePage_select);
        SWTUtils.setButtonLayoutData(selectStructOrMapButton);
        selectStructOrMapButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Editor editor = Editor.getOrCreateEditor();
                editor.getEditorApi();
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                IProject currentIProject;
                try {
                    // On a PersistenceException the error is reported and no dialog opens.
                    currentIProject = ResourceUtils.getProject(currentProject.getTechnicalLabel());
                    showResourceDialog(currentIProject, config);
                } catch (PersistenceException e1) {
                    ExceptionHandler.process(e1);
                }
            }
        });
    }

    /**
     * Responsible for opening the {@link ResourceSelectDialog} for selecting the structure or map. The
     * {@link StrucOrMapSetValue#setValue(Object)} called after selecting the structure or map.
     * 
     * @param currentProject
     * @param config
     */
    protected abstract void showResourceDialog(IProject currentProject, T config);

    /**
     * Get the {@link IFile} for the selected structure or map.
     * 
     * @param config
     * @return selected {@link IFile}
     */
    protected abstract IFile getSelectedFile(T config);

    /**
     * Creates controls for selecting the input representation of a structure or map.
     * 
     * @param container to add the controls on, this is expected to have 3 columns.
     */
    protected void createInputRep(Composite container) {

        Set<Representation> inputRepresentations = FieldUtil.getInputReps();

        Label repInputLabel = new Label(container, SWT.NONE);
        repInputLabel.setText(Messages.THConvertFileDialog_inputRep);
        SWTUtils.setFixedWidthLayoutData(repInputLabel, getUIConfig().getLeftLabelWidth());
        repInputLabel.setToolTipText(Messages.THConvertFileDialog_inputRepTooltip);

        inputRepCombo = new Combo(container, SWT.READ_ONLY);
        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        layoutData.widthHint = getUIConfig().getWizardButtonWidth();
        inputRepCombo.setLayoutData(layoutData);

        // Keeps an existing input rep, else takes the first of the set in iteration order, or null
        // when the set is empty. It is written back so the config and combo agree.
        Representation inputRepresentation = isInputRepDefined() ? config.getInputRepresentation()
                : inputRepresentations.stream().findFirst().orElse(null);
        config.setInputRepresentation(inputRepresentation);

        setComboItems(inputRepCombo, inputRepresentations, inputRepresentation);

        inputRepCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String text = inputRepCombo.getText();
                // Combo items are enum names from setComboItems, so valueOf always matches here.
                config.setInputRepresentation(Representation.valueOf(text));

                // The signature type is reset from the new input before the output list is
                // rebuilt. updateOutputRep also refreshes the wizard buttons.
                updateDefaultSignatureType();
                updateOutputRep();
            }
        });
    }

    /**
     * Sets the items of the combo
     * 
     * @param comboRep
     * @param representations
     * @param selectedRepresentation
     */
    protected static void setComboItems(Combo comboRep, Set<Representation> representations,
            Representation selectedRepresentation) {
        // Items follow the set's iteration order. The selection is matched by name(), the same
        // text the items use.
        String[] representationNames = representations.stream().map(rep -> rep.name()).toArray(String[]::new);
        comboRep.setItems(representationNames);
        if (selectedRepresentation != null) {
            comboRep.setText(selectedRepresentation.name());
        } else {
            comboRep.clearSelection();
        }
    }

    /**
     * Sets the first compatible {@link SignatureType} to the {@link IConfiguration}
     */
    protected void updateDefaultSignatureType() {
        SignatureType[] compatibleSignatureTypes = config.getCompatibleSignatureTypes();
        // With no compatible types, the current signature type is left as it is.
        if (compatibleSignatureTypes.length > 0)
            config.setSignatureType(compatibleSignatureTypes[0]);
    }

    /**
     * Creates controls for selecting the output representation of a structure or map.
     * 
     * @param container to add the controls on, this is expected to have 3 columns.
     */
    protected void createOutputRep(Composite container) {
        // With no input rep, the output list stays empty.
        Set<Representation> outputRepresentations = new LinkedHashSet<>();
        if (config.getInputRepresentation() != null) {
            outputRepresentations = FieldUtil.getOutputReps();
            // Remove the input representation which was already selected
            outputRepresentations.remove(config.getInputRepresentation());
        }

        Label repOutputLabel = new Label(container, SWT.NONE);
        repOutputLabel.setText(Messages.THConvertFileDialog_outputRep);
        SWTUtils.setFixedWidthLayoutData(repOutputLabel, getUIConfig().getLeftLabelWidth());
        repOutputLabel.setToolTipText(Messages.THConvertFileDialog_outputRepTooltip);

        outputRepCombo = new Combo(container, SWT.READ_ONLY);
        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        layoutData.widthHint = getUIConfig().getWizardButtonWidth();
        outputRepCombo.setLayoutData(layoutData);

        Representation outputRep = config.getOutputRepresentation();
        // The combo is only filled when an output rep already exists; otherwise updateOutputRep(T)
        // fills it later.
        if (outputRep != null) {
            setComboItems(outputRepCombo, outputRepresentations, outputRep);
        }

        outputRepCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String text = outputRepCombo.getText();
                config.setOutputRepresentation(Representation.valueOf(text));
            }
        });

        // Programmatic setText/setItems fire no selection event, so this listener keeps the config
        // in step with those changes too.
        outputRepCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                String text = outputRepCombo.getText();
                // Blank text, e.g. after setItems clears the combo, is skipped because valueOf("")
                // would throw IllegalArgumentException.
                if (text == null || text.isBlank()) {
                    return;
                }

                config.setOutputRepresentation(Representation.valueOf(text));

                // The buttons are only updated once the wizard has shown a page; during
                // createControl there is no current page yet.
                if (isWizardInitialized()) {
                    getWizard().getContainer().updateButtons();
                }
            }
        });
    }

    protected void updateStructOrMap() {
        // Order matters: store the new structure or map, reset the config, then pick the default
        // input and rebuild the outputs from it.
        updateStructOrMap(config);
        config.reset();

        selectDefaultInputRep(config);
        updateOutputRep();
    }

    /**
     * Updates the structure or map in this {@link IConfiguration}
     * 
     * @param config to add the structure or map value
     */
    protected abstract void updateStructOrMap(T config);

    /**
     * Selects the default value for the input {@link Representation}
     * 
     * @param config to select the default value in.
     */
    protected abstract void selectDefaultInputRep(T config);

    /**
     * Selects the default value for the input {@link Representation} based on the selected structure
     * 
     * @param config to select the default value in.
     */
    protected void selectDefaultInputRepForStructure(IConfiguration config) {
        // The input rep only changes when a structure is named and its node resolves. A null
        // default clears the config value but leaves the combo text unchanged.
        if (config.getStructure() != null && config.getStructure().length() > 0) {
            StructNode structNode = config.getStructureNode();
            if (structNode != null) {
                Representation defaultInputRep = FieldUtil.getDefaultInputRep(structNode);
                config.setInputRepresentation(defaultInputRep);
                if (defaultInputRep != null) {
                    getInputRepCombo().setText(defaultInputRep.name());
                }
            }
        }
    }

    /**
     * Updates the output representation combo based on the selected input representation
     */
    protected void updateOutputRep() {
        updateOutputRep(config);

        if (isWizardInitialized()) {
            getWizard().getContainer().updateButtons();
        }
    }

    /**
     * Updates the output representation of this {@link IConfiguration}
     *
     * @param config to add the output representation value
     */
    protected abstract void updateOutputRep(T config);

    private boolean isWizardInitialized() {
        // getCurrentPage() is null until the wizard dialog has shown its first page.
        if (getContainer().getCurrentPage() != null) {
            return true;
        }
        return false;
    }

    /**
     * Implementation for setting the selected structure or map from the {@link ResourceSelectDialog}
     * 
     */
    public abstract class StrucOrMapSetValue implements ResourceSelectDialog.SetValue {
        @Override
        public void setValue(Object value) {
            // A BaseNode is unwrapped to its resource. Any other non-null value must be an IFile,
            // or the cast throws ClassCastException. Null clears the field.
            if (value != null) {
                IFile selected = null;
                if (value instanceof BaseNode) {
                    selected = ((BaseNode) value).getResource();
                } else {
                    selected = (IFile) value;
                }

                String path = TDMUtils.getRelativePath(selected);
                structOrMapText.setText(path);

            } else {
                structOrMapText.setText("");
            }

            // The config receives the displayed relative path (or "" when cleared), then the
            // dependent combos are rebuilt.
            updateConfig(getConfig(), structOrMapText.getText());

            updateStructOrMap();
        }

        /**
         * Updates the given {@link IConfiguration} with the given structure or map value
         * 
         * @param config
         * @param structOrMapValue
         */
        protected abstract void updateConfig(T config, String structOrMapValue);
    }

}
