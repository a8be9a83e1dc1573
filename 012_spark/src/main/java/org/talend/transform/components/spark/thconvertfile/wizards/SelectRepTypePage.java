/*
 * Wizard page where the user picks a structure or a map file through a resource dialog and, for
 * structures, chooses input and output representations from combos. Each choice is written
 * straight into the shared signature config. The constructor used fixes the mode: structure mode
 * shows both combos, map-input mode shows only the input combo, and map mode shows neither.
 * Picking a file runs updateStructOrMap, which stores the path, resets the config, picks a default
 * input representation and then rebuilds the output list from it. Completeness is recomputed by
 * validate on every call to isPageComplete or canFlipToNextPage, so the error message follows the
 * current config.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import com.valtano.base.BaseNode;
import com.valtano.gui.ResourceSelectDialog;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.StructNode;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.IStructureData;
import org.talend.transform.components.spark.thconvertfile.THConvertFileSignatureData;
import org.talend.transform.components.spark.thconvertfile.fields.FieldUtil;
import org.talend.transform.components.spark.thmapfile.IMapData;
import org.talend.transform.components.spark.thmapfile.THMapFileSignatureData;
import org.talend.transform.components.spark.thmapinput.THMapInputSignatureData;
import org.talend.transform.components.spark.utils.TDMUtils;

public class SelectRepTypePage extends WizardPage implements IWizardWorkflowHolder {

    /**
     * Width hint shared by every label on the page so the fields in the second column line up.
     */
    private static final int INPUT_MARGIN = 165;

    private Text structOrMapText;

    private Combo inputRepCombo;

    private Combo outputRepCombo;

    private ISignatureData config;

    /**
     * Mode flags are set once by the constructors and at most one of the three is true; validate
     * treats a page that is neither structure nor map input as a map page.
     */
    private boolean isStructure;

    private boolean isMapInput;

    private boolean isMap = false;

    private IWizardImageHolder wizardImageHolder;

    /**
     * Stays true except in structure mode with no output representation stored yet; createControl
     * then runs updateStructOrMap to derive defaults from the stored structure.
     */
    private boolean isConfigured = true;

    /**
     * In map-input mode, the structure button and the input combo are editable only when this is
     * true.
     */
    private boolean isMapInputCreation = false;

    protected SelectRepTypePage(THConvertFileSignatureData config) {
        super(Messages.SelectRepTypePage_name);
        setTitle(Messages.SelectRepTypePage_name);
        this.config = config;
        // An empty string counts as unconfigured, the same as null.
        this.isConfigured = config.getOutputRep() != null && config.getOutputRep().length() > 0;
        this.isStructure = true;
    }

    public SelectRepTypePage(THMapFileSignatureData config) {
        super(Messages.SelectRepTypePageMap_name);
        setTitle(Messages.SelectRepTypePageMap_name);
        this.config = config;
        isMap = true;
    }

    public SelectRepTypePage(THMapInputSignatureData config, boolean isMapCreation) {
        super(Messages.SelectRepTypePageMapInput_name);
        setTitle(Messages.SelectRepTypePageMapInput_name);
        this.config = config;
        this.isMapInput = true;
        this.isMapInputCreation = isMapCreation;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Three columns hold label, field and select button; the representation rows span two
        // cells instead of using the button column.
        GridLayout layout = new GridLayout(3, false);
        container.setLayout(layout);

        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(container, 3);
        }

        createStructOrMap(container);
        if (isStructure || isMapInput) {
            createInputRep(container);
            if (!isMapInput)
                createOutputRep(container);
        }
        setControl(container);
        // This flag is not what the wizard reads, since isPageComplete is overridden to run
        // validate on each call.
        setPageComplete(false);
        // Runs after setControl so the combos already exist; for an unconfigured structure this
        // fills the input representation from the structure and builds the output list.
        if (!isConfigured) {
            updateStructOrMap();
        }
    }

    @Override
    public boolean canFlipToNextPage() {
        // Recomputes the error message on every query, so the Next button follows the current
        // config even when nothing else has called validate.
        validate();
        if (this.getErrorMessage() == null)
            return true;
        return false;
    }

    @Override
    public boolean isPageComplete() {
        // Same check as canFlipToNextPage: any error message makes the page incomplete.
        validate();
        if (this.getErrorMessage() == null)
            return true;
        return false;
    }

    /**
     * Each check only assigns, so the last failing one wins. In map mode a missing map path
     * overrides any node problem, and an output problem overrides an input problem. In the other
     * modes a missing structure outranks a missing structure node, which outranks a missing input
     * and then output representation. A deleted main object overrides everything.
     */
    private void validate() {
        String errorMessage = null;
        // Neither structure nor map input means map mode, so config is read through IMapData.
        if ((isStructure || isMapInput) == false) {
            IMapData conf = (IMapData) config;
            if (conf.getMapNode() == null)
                errorMessage = Messages.THConvertFileDialog_mapDoesNotExists;
            else {
                MapNode mapNode = conf.getMapNode();
                if (mapNode.getInputMapElem() == null)
                    errorMessage = Messages.THConvertFileDialog_mapInputDoesNotExists;
                else {
                    // Input fields are checked only when the map has an input element; the
                    // missing-element message is used otherwise.
                    String inputProblem = FieldUtil.checkInput(mapNode);
                    if (inputProblem != null)
                        errorMessage = inputProblem;
                }
                if (mapNode.getOutputMapElem() == null)
                    errorMessage = Messages.THConvertFileDialog_mapOutputDoesNotExists;
                else {
                    String outputProblem = FieldUtil.checkOutput(mapNode);
                    if (outputProblem != null)
                        errorMessage = outputProblem;
                }
            }
            if (conf.getMap() == null || conf.getMap().length() == 0)
                errorMessage = Messages.THMapFileDialog_mapMissing;
        } else {
            // Output representation is required only in structure mode; map-input mode has no
            // output combo.
            if (isStructure && (config.getOutputRep() == null || config.getOutputRep().length() == 0))
                errorMessage = Messages.THConvertFileDialog_outputRepMissing;
            if (config.getInputRep() == null || config.getInputRep().length() == 0)
                errorMessage = Messages.THConvertFileDialog_inputRepMissing;
            if (config.getStructureNode() == null)
                errorMessage = Messages.THConvertFileDialog_structureDoesNotExists;
            if (config.getStructure() == null || config.getStructure().length() == 0)
                errorMessage = isMapInput ? Messages.THMapInputDialog_structureMissing
                        : Messages.THConvertFileDialog_structureMissing;
        }
        if (config.isMainObjectDeleted()) {
            errorMessage = isMapInput ? Messages.THMapInput_mapDeleted : Messages.THConvertFileDialog_structureDeleted;
        }
        setErrorMessage(errorMessage);
    }

    /**
     * Builds the first row: a read-only path field filled from the stored map or structure, and a
     * button that opens the project resource dialog. The field changes only through the dialog
     * callback.
     */
    private void createStructOrMap(Composite container) {
        Label lbtFirstName = new Label(container, SWT.NONE);
        if (isMap)
            lbtFirstName.setText(Messages.THMapFileDialog_map);
        else
            lbtFirstName.setText(Messages.THConvertFileDialog_structure);
        GridData layoutData = new GridData();
        layoutData.widthHint = INPUT_MARGIN;
        lbtFirstName.setLayoutData(layoutData);
        GridData dataFirstName = new GridData();
        dataFirstName.grabExcessHorizontalSpace = true;
        dataFirstName.horizontalAlignment = GridData.FILL;
        structOrMapText = new Text(container, SWT.BORDER);
        structOrMapText.setLayoutData(dataFirstName);
        structOrMapText.setEditable(false);
        if (isMap) {
            if (((THMapFileSignatureData) config).getMap() != null)
                structOrMapText.setText(((THMapFileSignatureData) config).getMap());
        } else {
            if (config.getStructure() != null)
                structOrMapText.setText(config.getStructure());
        }

        final Button selectStructureOrMapButton = new Button(container, SWT.NONE);
        if (isMap)
            selectStructureOrMapButton.setText(Messages.THMapFileDialog_select_map);
        else
            selectStructureOrMapButton.setText(Messages.THConvertFileDialog_select_structure);

        selectStructureOrMapButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                Editor editor = Editor.getOrCreateEditor();
                editor.getEditorApi();
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                try {
                    // Project lookup can throw PersistenceException, which is handed to
                    // ExceptionHandler and leaves the dialog unopened.
                    IProject currentIProject = ResourceUtils.getProject(currentProject.getTechnicalLabel());

                    if (isMap) {
                        ResourceSelectDialog.SetValue setValue = new ResourceSelectDialog.SetValue() {

                            @Override
                            public void setValue(Object value) {
                                // A null value clears the field and the stored map, so validate
                                // then reports the missing-map message.
                                if (value != null) {
                                    IFile selected = null;
                                    // The dialog may return either a tree node or the file itself;
                                    // both are reduced to an IFile and stored as a
                                    // project-relative path.
                                    if (value instanceof BaseNode) {
                                        selected = ((BaseNode) value).getResource();
                                    } else {
                                        selected = (IFile) value;
                                    }
                                    String path = TDMUtils.getRelativePath(selected);
                                    structOrMapText.setText(path);
                                    ((THMapFileSignatureData) config).setMap(structOrMapText.getText());
                                } else {
                                    structOrMapText.setText("");
                                    ((THMapFileSignatureData) config).setMap(structOrMapText.getText());
                                }
                                updateStructOrMap();
                            }
                        };
                        // getSelectedMapFile preselects the current map node's file, or nothing
                        // when no map node is resolved.
                        ResourceSelectDialog.showDialog(getShell(), "Select a Map", currentIProject, getSelectedMapFile(),
                                32, "Maps", setValue, true, false, false);
                    } else {
                        ResourceSelectDialog.SetValue setValue = new ResourceSelectDialog.SetValue() {

                            @Override
                            public void setValue(Object value) {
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
                                // A new structure clears the output representation, so validate
                                // reports it missing until the user picks one from the rebuilt
                                // list.
                                if (isStructure)
                                    config.setOutputRep("");
                                updateStructOrMap();
                            }
                        };
                        ResourceSelectDialog.showDialog(getShell(), "Select a Structure", currentIProject,
                                getSelectedStructureFile(), 32, "Structures", setValue, true,
                                false, false);
                    }
                } catch (PersistenceException e1) {
                    ExceptionHandler.process(e1);
                }

            }

            // Preselection for the structure dialog: the resource behind the resolved structure
            // node, or null when the structure does not resolve.
            private IFile getSelectedStructureFile() {
                if (config.getStructureNode() != null) {
                    return config.getStructureNode().getResource();
                }
                return null;
            }

            private IFile getSelectedMapFile() {
                if (((THMapFileSignatureData) config).getMapNode() != null) {
                    return ((THMapFileSignatureData) config).getMapNode().getResource();
                }
                return null;
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        // In map-input mode the structure stays fixed unless the page is part of creating the
        // object.
        if (isMapInput)
            selectStructureOrMapButton.setEnabled(isMapInputCreation);
    }

    /**
     * Fills the input combo with all input representations and writes the chosen default back to
     * config, so validate sees a value even if the user never touches the combo. For example, with
     * no stored representation, the first listed item becomes both the combo text and
     * config.getInputRep().
     */
    private void createInputRep(Composite container) {
        Set<String> reps = FieldUtil.getInputReps();
        Label repInputLabel = new Label(container, SWT.NONE);
        repInputLabel.setText(Messages.THConvertFileDialog_inputRep);
        GridData layoutData = new GridData();
        layoutData.widthHint = INPUT_MARGIN;
        repInputLabel.setLayoutData(layoutData);
        repInputLabel.setToolTipText(Messages.THConvertFileDialog_inputRepTooltip);
        inputRepCombo = new Combo(container, SWT.READ_ONLY);
        inputRepCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        inputRepCombo.setItems(reps.toArray(new String[reps.size()]));
        String defaultInputRep = (config.getInputRep() != null && config.getInputRep().length() != 0) ? config.getInputRep()
                : inputRepCombo.getItems()[0];
        config.setInputRep(defaultInputRep);
        inputRepCombo.setText(config.getInputRep());
        inputRepCombo.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // A new input representation changes which output representations are allowed, so
                // the output list is rebuilt right away.
                config.setInputRep(inputRepCombo.getText());
                updateOutputRep();

            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        if (isMapInput)
            inputRepCombo.setEnabled(isMapInputCreation);
    }

    /**
     * The output row sits in its own two-column composite spanning two grid cells, with zero
     * margin width so its label lines up with the labels above.
     */
    private void createOutputRep(Composite container) {
        Composite parent = new Composite(container, SWT.NONE);
        GridData layoutData = new GridData();
        layoutData.horizontalSpan = 2;
        parent.setLayoutData(layoutData);
        final GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        parent.setLayout(gridLayout);
        Set<String> reps = new LinkedHashSet<String>();
        // Output choices depend on the current input representation; if FieldUtil rejects it with
        // IllegalArgumentException, the combo starts with no items.
        try {
            reps = FieldUtil.getOutputReps(config.getInputRep());
        } catch (IllegalArgumentException e2) {
            // Unknown input representation: keep the empty set
        }
        Label repOutputLabel = new Label(parent, SWT.NONE);
        repOutputLabel.setText(Messages.THConvertFileDialog_outputRep);
        layoutData = new GridData();
        layoutData.widthHint = INPUT_MARGIN;
        repOutputLabel.setLayoutData(layoutData);
        repOutputLabel.setToolTipText(Messages.THConvertFileDialog_outputRepTooltip);
        outputRepCombo = new Combo(parent, SWT.READ_ONLY);
        layoutData = new GridData();
        layoutData.horizontalAlignment = SWT.LEFT;
        layoutData.horizontalSpan = 1;
        outputRepCombo.setLayoutData(layoutData);
        outputRepCombo.setItems(reps.toArray(new String[reps.size()]));
        if (config.getOutputRep() != null) {
            outputRepCombo.setText(config.getOutputRep());
        }
        // The selection listener copies user picks into config; the modify listener below also
        // catches text changes made by code, and it refreshes the buttons.
        outputRepCombo.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                config.setOutputRep(outputRepCombo.getText());
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        outputRepCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                config.setOutputRep(outputRepCombo.getText());
                // Skipped while the page is still being built, before the wizard container shows a
                // page.
                if (isWizardInitialized())
                    getWizard().getContainer().updateButtons();

            }

        });
    }

    /**
     * Order matters: the path is stored first, then reset is called, and only after that are the
     * structure node and default representation read. This way the lookups see config after the
     * reset.
     */
    private void updateStructOrMap() {
        if (isMap)
            ((THMapFileSignatureData) config).setMap(structOrMapText.getText());
        else
            ((IStructureData) config).setStructure(structOrMapText.getText());
        config.reset();
        selectDefaultInputRep();
        updateOutputRep();
    }

    /**
     * In map-input mode the input choices are narrowed to those FieldUtil allows for the chosen
     * structure node. Outside map mode the input representation is replaced with the structure's
     * default. When that default is null, the combo keeps its old text while config holds null,
     * and validate reports the input representation missing.
     */
    private void selectDefaultInputRep() {
        if (isMapInput && config.getStructureNode() != null) {
            Set<String> reps = FieldUtil.getInputReps(config.getStructureNode());
            inputRepCombo.setItems(reps.toArray(new String[reps.size()]));
        }
        if (isMap == false && config.getStructure() != null && config.getStructure().length() > 0) {
            StructNode structNode = config.getStructureNode();
            if (structNode != null) {
                config.setInputRep(FieldUtil.getDefaultInputRep(structNode));
                if (config.getInputRep() != null)
                    inputRepCombo.setText(config.getInputRep());
            }
        }

    }

    /**
     * Only structure mode with a non-blank input representation gets a list; every other case
     * empties the output combo, or does nothing when it does not exist. The previous output choice
     * is read before setItems replaces the list and is reapplied afterwards.
     */
    private void updateOutputRep() {

        if (isStructure && outputRepCombo != null && config.getInputRep() != null
                && config.getInputRep().trim().length() > 0) {
            Set<String> outputReps = FieldUtil.getOutputReps(config.getInputRep());
            String outputRep = null;
            if (config.getOutputRep() != null && config.getOutputRep().length() > 0)
                outputRep = config.getOutputRep();

            outputRepCombo.setItems(outputReps.toArray(new String[outputReps.size()]));

            if (outputRep != null)
                outputRepCombo.setText(outputRep);
        } else {
            if (outputRepCombo != null)
                outputRepCombo.setItems(Collections.emptyList().toArray(new String[0]));
        }
        // Buttons are refreshed after every update so Next and Finish reflect the new validation
        // state.
        if (isWizardInitialized())
            getWizard().getContainer().updateButtons();

    }

    @Override
    public void setWizardImageHolder(IWizardImageHolder mapWizardHolder) {
        wizardImageHolder = mapWizardHolder;
    }

    /**
     * A null current page means the wizard dialog has not displayed any page yet, so calling
     * updateButtons is held back.
     */
    private boolean isWizardInitialized() {
        boolean result = false;
        if (getContainer().getCurrentPage() != null)
            result = true;
        return result;
    }
}
