/*
 * Lets the user pick a structure or map file and choose the input and output repetitions, writing
 * each choice straight into the shared IConfiguration. Each constructor sets one mode.
 * Convert-file shows the structure, input rep and output rep rows. Map-file shows only the map
 * row. Map-input shows the structure and input rep rows, editable only when a component is being
 * created. Picking a file runs updateStructOrMap, which stores the path, resets the configuration,
 * picks the default input rep and then refreshes the output combo. validate runs whenever the
 * wizard asks for completeness or navigation, and its last failing check sets the page error.
 */
package org.talend.transform.components.spark.common.view.wizard;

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
import org.talend.transform.components.spark.common.control.IWizardWorkflowHolder;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.IMapOutputConfiguration;
import org.talend.transform.components.spark.common.model.IStructureConfiguration;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.thconvertfile.THConvertFileConfiguration;
import org.talend.transform.components.spark.thmapfile.THMapFileConfiguration;
import org.talend.transform.components.spark.thmapinput.THMapInputConfiguration;
import org.talend.transform.components.spark.utils.TDMUtils;

/**
 * {@link SelectRepTypePage} page to select the repetitions to process in the input file and to know which type of output repetition has to be
 * generated.
 */
@SuppressWarnings("restriction")
public class SelectRepTypePage extends WizardPage implements IWizardWorkflowHolder {

    /**
     * Fixed width hint for the label column, so the structure, input rep and output rep labels
     * line up.
     */
    private static final int INPUT_MARGIN = 165;

    /**
     * Read-only field holding the relative path of the chosen file; updateStructOrMap copies its
     * text into the configuration, so it is the source of truth for the path.
     */
    private Text structOrMapText;

    /**
     * Created only in structure and map-input modes; selectDefaultInputRep writes to it without a
     * null check, so it must exist whenever that method runs in a non-map mode.
     */
    private Combo inputRepCombo;

    /**
     * Stays null outside convert-file mode; updateOutputRep checks for null before touching it.
     */
    private Combo outputRepCombo;

    /**
     * Shared model edited by every control; depending on the mode it is cast to
     * THMapFileConfiguration, IStructureConfiguration or IMapOutputConfiguration.
     */
    private IConfiguration config;

    /**
     * Set only by the convert-file constructor; enables the output rep row and its validation.
     */
    private boolean isStructure;

    /**
     * Set only by the map-input constructor; shows the input rep row without the output rep row.
     */
    private boolean isMapInput;

    /**
     * Set only by the map-file constructor; switches labels, dialog and validation to map
     * handling.
     */
    private boolean isMap = false;

    // holder to which the page's panel is registered when the control is created
    private IWizardImageHolder wizardImageHolder;

    /**
     * If the state of this page is configured
     */
    private boolean isConfigured = true;

    /**
     * If the component is a new component
     */
    private boolean isMapInputCreation = false;

    /**
     * The page counts as configured only when an output rep is already stored, e.g. "" or null
     * gives false, so createControl then fills the combos from the structure.
     */
    protected SelectRepTypePage(THConvertFileConfiguration config) {
        super(Messages.SelectRepTypePage_name);
        setTitle(Messages.SelectRepTypePage_name);
        this.config = config;
        this.isConfigured = config.getOutputRep() != null && !config.getOutputRep().isEmpty();
        this.isStructure = true;
    }

    /**
     * Map-file mode leaves isConfigured true, so createControl never triggers an initial refresh.
     */
    public SelectRepTypePage(THMapFileConfiguration config) {
        super(Messages.SelectRepTypePageMap_name);
        setTitle(Messages.SelectRepTypePageMap_name);
        this.config = config;
        this.isMap = true;
    }

    /**
     * isMapCreation decides whether the structure button and the input rep combo can be used at
     * all.
     */
    public SelectRepTypePage(THMapInputConfiguration config, boolean isMapCreation) {
        super(Messages.SelectRepTypePageMapInput_name);
        setTitle(Messages.SelectRepTypePageMapInput_name);
        this.config = config;
        this.isMapInput = true;
        this.isMapInputCreation = isMapCreation;
    }


    /**
     * {@inheritDoc}
     *
     */
    public void createControl(Composite parent) {

        // Three-column grid: label, field and button for the first row; the later rows span the
        // field and button columns.
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(3, false);
        container.setLayout(layout);

        // Registration only happens if setWizardImageHolder was called before the control is
        // created.
        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(container, 3); //3 is the number real composites in this panel
        }

        // The first row is always built; the rep rows follow only for structure or map-input mode.
        createStructOrMap(container);
        if (isStructure || isMapInput) { // For the map input component, we need the inputRep and not the outputRep of the workflow.
            createInputRep(container);
            if(!isMapInput) { //We consider this is a File input, not a Map input
                createOutputRep(container);
            }
        }

        setControl(container);
        // isPageComplete is overridden to validate on every call, so completeness ends up decided
        // there.
        setPageComplete(false);

        // fill the rep combos since the page has not been configured yet
        if (!isConfigured) {
            // For a new convert-file setup this stores the current path, picks the structure's
            // default input rep and fills the output rep list.
            updateStructOrMap();
        }
    }

    /**
     * Can there be another page flipped?
     *
     * @return
     */
    @Override
    public boolean canFlipToNextPage() {
        // Reruns validate so that the error message is current each time the wizard container
        // asks; navigation is allowed exactly when no message remains.
        validate();
        if (getErrorMessage() == null) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean isPageComplete() {
        // Same rule as canFlipToNextPage: complete only when validate leaves no error message.
        validate();
        if (getErrorMessage() == null) {
            return true;
        }
        return false;
    }

    /**
     * Validate this page
     */
    private void validate() {

        // Checks run in sequence and each one overwrites the message, so a later check has
        // priority. For example, a missing structure path hides a missing input rep.
        String errorMessage = null;


        if(isStructure || isMapInput) {
            // The output rep is required only in convert-file mode; map-input needs only the input
            // rep.
            if(isStructure && (config.getOutputRep() == null || config.getOutputRep().length() == 0)) {
                errorMessage = Messages.THConvertFileDialog_outputRepMissing;
            }
            if(config.getInputRep() == null || config.getInputRep().length() == 0) {
                errorMessage = Messages.THConvertFileDialog_inputRepMissing;
            }
            if(config.getStructureNode() == null) {
                errorMessage = Messages.THConvertFileDialog_structureDoesNotExists;
            }
            if(config.getStructure() == null || config.getStructure().length() == 0) {
                errorMessage = isMapInput ? Messages.THMapInputDialog_structureMissing : Messages.THConvertFileDialog_structureMissing;
            }
        }
        else {
            // Map-file mode relies on the configuration also implementing IMapOutputConfiguration
            // for this cast.
            IMapOutputConfiguration conf = (IMapOutputConfiguration) config;

            if(conf.getMapNode() == null) {
                errorMessage = Messages.THConvertFileDialog_mapDoesNotExists;
            }
            else {
                MapNode mapNode = conf.getMapNode();
                if(mapNode.getInputMapElem() == null) {
                    errorMessage = Messages.THConvertFileDialog_mapInputDoesNotExists;
                } else {
                    // FieldUtil.checkInput returns a message describing an input problem of the
                    // map, or null when none was found.
                    String inputProblem = FieldUtil.checkInput(mapNode);
                    if (inputProblem != null) {
                        errorMessage = inputProblem;
                    }
                }
                // Runs even after an input problem was recorded, so an output problem replaces it.
                if(mapNode.getOutputMapElem() == null) {
                    errorMessage = Messages.THConvertFileDialog_mapOutputDoesNotExists;
                }else {
                    String outputProblem = FieldUtil.checkOutput(mapNode);
                    if (outputProblem != null) {
                        errorMessage = outputProblem;
                    }
                }
            }
            // An empty map path overrides every map-node check above.
            if(conf.getMap() == null || conf.getMap().length() == 0) {
                errorMessage = Messages.THMapFileDialog_mapMissing;
            }
        }


        // Checked last in every mode, so a deleted structure or map always wins over any other
        // message.
        if(config.isMainObjectDeleted()) {
            errorMessage = isMapInput ? Messages.THMapInput_mapDeleted : Messages.THConvertFileDialog_structureDeleted;
        }

        // Passing null clears the message, which makes both canFlipToNextPage and isPageComplete
        // return true.
        setErrorMessage(errorMessage);

    }

    /**
     * Create the row to select the structure or the map.
     *
     * @param container the Composite in which the information will be added.
     */
    private void createStructOrMap(final Composite container) {

        Label lbtFirstName = new Label(container, SWT.NONE);
        // Only map-file mode uses the map label; map-input uses the structure label.
        if(isMap) {
            lbtFirstName.setText(Messages.THMapFileDialog_map);
        } else {
            lbtFirstName.setText(Messages.THConvertFileDialog_structure);
        }

        GridData layoutData = new GridData();
        layoutData.widthHint = INPUT_MARGIN;
        lbtFirstName.setLayoutData(layoutData);
        GridData dataFirstName = new GridData();
        dataFirstName.grabExcessHorizontalSpace = true;
        dataFirstName.horizontalAlignment = GridData.FILL;

        structOrMapText = new Text(container, SWT.BORDER);
        structOrMapText.setLayoutData(dataFirstName);
        // Not editable, so the path can change only through the selection dialog callbacks below.
        structOrMapText.setEditable(false);
        // Prefills the stored path; a null path leaves the field empty.
        if(isMap) {
            if( ((THMapFileConfiguration) config).getMap() != null ) {
                structOrMapText.setText(((THMapFileConfiguration) config).getMap());
            }
        } else {
            if(config.getStructure() != null) {
                structOrMapText.setText(config.getStructure());
            }
        }

        final Button selectStructureOrMapButton = new Button(container, SWT.NONE);
        if(isMap) {
            selectStructureOrMapButton.setText(Messages.THMapFileDialog_select_map);
        } else {
            selectStructureOrMapButton.setText(Messages.THConvertFileDialog_select_structure);
        }

        selectStructureOrMapButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {

                Editor editor = Editor.getOrCreateEditor();
                editor.getEditorApi();

                Project currentProject = ProjectManager.getInstance().getCurrentProject();

                try {
                    // The current project's technical label resolves the workspace project used as
                    // the dialog root; a PersistenceException is passed to ExceptionHandler and no
                    // dialog opens.
                    IProject currentIProject = ResourceUtils.getProject(currentProject.getTechnicalLabel());

                    if(isMap) {

                        // The dialog may return either a repository node, whose resource is used,
                        // or the file itself; null means the selection was cleared and the path
                        // becomes empty.
                        ResourceSelectDialog.SetValue setValue = new ResourceSelectDialog.SetValue() {

                            @Override
                            public void setValue(Object value) {

                                if(value != null) {
                                    IFile selected = null;
                                    if(value instanceof BaseNode) {
                                        selected = ((BaseNode) value).getResource();
                                    }else {
                                        selected = (IFile)value;
                                    }
                                    String path = TDMUtils.getRelativePath(selected);
                                    structOrMapText.setText(path);
                                    ((THMapFileConfiguration) config).setMap(structOrMapText.getText());
                                }else {
                                    structOrMapText.setText("");
                                    ((THMapFileConfiguration) config).setMap(structOrMapText.getText());
                                }
                                updateStructOrMap();
                            }
                        };

                        // Opens with the current map's resource preselected, or with none when no
                        // map node is loaded.
                        ResourceSelectDialog.showDialog(SelectRepTypePage.this.getShell(), "Select a Map", currentIProject, getSelectedMapFile(),
                                32, "Maps", setValue, true, false, false);

                    } else {

                        // Unlike the map callback, this one does not store the path itself;
                        // updateStructOrMap copies it into the configuration.
                        ResourceSelectDialog.SetValue setValue = new ResourceSelectDialog.SetValue() {

                            @Override
                            public void setValue(Object value) {

                                if(value != null) {
                                    IFile selected = null;
                                    if(value instanceof BaseNode) {
                                        selected = ((BaseNode) value).getResource();
                                    }else {
                                        selected = (IFile)value;
                                    }
                                    String path = TDMUtils.getRelativePath(selected);
                                    structOrMapText.setText(path);
                                }else {
                                    structOrMapText.setText("");
                                }

                                // Clearing the output rep keeps updateOutputRep from restoring a
                                // rep that belonged to the previous structure.
                                if (isStructure) {
                                    // Reset the outputRep
                                    config.setOutputRep("");
                                }

                                updateStructOrMap();

                            }
                        };

                        // Opens with the current structure's resource preselected, or with none
                        // when no structure node exists.
                        ResourceSelectDialog.showDialog(SelectRepTypePage.this.getShell(), "Select a Structure", currentIProject, getSelectedStructureFile(),
                                32, "Structures", setValue, true, false, false);
                    }


                } catch (PersistenceException e1) {
                    ExceptionHandler.process(e1);
                }

            }

            // Returns the resource behind the loaded structure node, or null when the structure is
            // not loaded.
            private IFile getSelectedStructureFile() {
                if(config.getStructureNode() != null) {
                    return config.getStructureNode().getResource();
                }
                return null;
            }

            // Returns the resource behind the loaded map node, or null when the map is not loaded.
            private IFile getSelectedMapFile() {
                if(((THMapFileConfiguration) config).getMapNode() != null) {
                    return ((THMapFileConfiguration) config).getMapNode().getResource();
                }
                return null;
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {

            }
        });

        // In map-input mode an existing component keeps its structure; only creation allows
        // changing it.
        if(isMapInput) {
            // Disable the selection option if this is not a component creation.
            selectStructureOrMapButton.setEnabled(isMapInputCreation);
        }

    }

    /**
     * Input rep choice.
     *
     * @param container the container.
     */
    private void createInputRep(final Composite container) {

        // The initial list comes from FieldUtil without a structure; in map-input mode,
        // selectDefaultInputRep later replaces it with the reps of the chosen structure.
        Set<String> reps = FieldUtil.getInputReps();

        // creation of the label for the composite
        Label repInputLabel = new Label(container, SWT.NONE);
        repInputLabel.setText(Messages.THConvertFileDialog_inputRep);

        GridData layoutData = new GridData();
        layoutData.widthHint = INPUT_MARGIN;
        repInputLabel.setLayoutData(layoutData);
        repInputLabel.setToolTipText(Messages.THConvertFileDialog_inputRepTooltip);

        // creation of the composite
        inputRepCombo = new Combo(container, SWT.READ_ONLY);
        inputRepCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        inputRepCombo.setItems(reps.toArray(new String[reps.size()]));

        // keep the configured input rep, otherwise default to the first one
        String defaultInputRep = (config.getInputRep() != null) && !config.getInputRep().isEmpty() ? config.getInputRep()
                : inputRepCombo.getItems()[0];
        // The resolved rep is written back at once, so opening the page with no input rep stores
        // the first listed one; with items [A, B] the configuration gets A.
        config.setInputRep(defaultInputRep);
        inputRepCombo.setText(config.getInputRep());

        // Make the selection of the combo
        inputRepCombo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The output reps depend on the input rep, so the output list is rebuilt after
                // each input selection.
                config.setInputRep(inputRepCombo.getText());
                updateOutputRep();
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                // Nothing

            }
        });

        // Like the structure button, the input rep is locked unless the map-input component is
        // being created.
        if(isMapInput) {
            // Disable the selection option if this is not a component creation.
            inputRepCombo.setEnabled(isMapInputCreation);
        }
    }

    /**
     * Output rep choice.
     *
     * @param container the container.
     */
    private void createOutputRep(final Composite container) {

        // The nested two-column composite fills two of the three outer columns; a zero margin
        // keeps its label aligned with the outer labels.
        Composite parent = new Composite(container, SWT.NONE);
        GridData layoutData = new GridData();
        layoutData.horizontalSpan = 2;
        parent.setLayoutData(layoutData);

        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        parent.setLayout(gridLayout);

        // used when initializing the wizard with a already used processor.
        Set<String> reps = new LinkedHashSet<String>();
        // An input rep that FieldUtil cannot resolve raises IllegalArgumentException; the combo
        // then starts empty and validate reports the missing output rep.
        try {
            reps = FieldUtil.getOutputReps(config.getInputRep());
        } catch (IllegalArgumentException e2) {
            // if not able to find OutputRep initialize reps to empty.
            // has no effect since later we return false if there is some
            // unconfigured pages

        }
        // creation of the label for the composite
        Label repOutputLabel = new Label(parent, SWT.NONE);
        repOutputLabel.setText(Messages.THConvertFileDialog_outputRep);

        layoutData = new GridData();
        layoutData.widthHint = INPUT_MARGIN;
        repOutputLabel.setLayoutData(layoutData);
        repOutputLabel.setToolTipText(Messages.THConvertFileDialog_outputRepTooltip);

        // creation of the composite
        outputRepCombo = new Combo(parent, SWT.READ_ONLY);
        layoutData = new GridData();
        layoutData.horizontalAlignment = SWT.LEFT;
        layoutData.horizontalSpan = 1;
        outputRepCombo.setLayoutData(layoutData);
        outputRepCombo.setItems(reps.toArray(new String[reps.size()]));
        // Restores a previously saved output rep when reopening an existing setup.
        if (config.getOutputRep() != null) {
            outputRepCombo.setText(config.getOutputRep());
        }

        // Make the selection of the combo
        outputRepCombo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Only user selections reach this listener; the modify listener below also covers
                // text set from code.
                config.setOutputRep(outputRepCombo.getText());
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                // Nothing

            }
        });

        outputRepCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                // Runs on every text change of the combo, including those made by updateOutputRep,
                // keeping the configuration and the wizard buttons in step.
                config.setOutputRep(outputRepCombo.getText());
                // Before the wizard has shown a page, the container cannot refresh its buttons
                // yet.
                if (isWizardInitialized()) {
                    getWizard().getContainer().updateButtons();
                }
            }
        });

    }

    /**
     * Store the selected structure or map in the configuration and refresh the rep combos.
     */
    private void updateStructOrMap() {

        // Every non-map mode, map-input included, stores the path as a structure.
        if(isMap) {
            ((THMapFileConfiguration) config).setMap(structOrMapText.getText());
        }else {
            ((IStructureConfiguration) config).setStructure(structOrMapText.getText());
        }

        // Called after the new path is stored and before the reps are recomputed, so the lookups
        // below read the configuration as reset for that path.
        config.reset();

        // The order matters: the output rep list is derived from the input rep chosen here.
        selectDefaultInputRep();
        updateOutputRep();
    }

    /**
     * Select the default input rep of the current structure.
     */
    private void selectDefaultInputRep() {
        // Map-input mode swaps the generic rep list for the reps of the loaded structure.
        if(isMapInput && config.getStructureNode() != null) {
            Set<String> reps = FieldUtil.getInputReps(config.getStructureNode());
            inputRepCombo.setItems(reps.toArray(new String[reps.size()]));
        }

        // Overwrites any earlier input rep with the structure's default whenever a structure path
        // is set; the combo text changes only if that default is not null.
        if (!isMap && (config.getStructure() != null) && config.getStructure().length() > 0) {
            StructNode structNode = config.getStructureNode();
            if (structNode != null) {
                // use the default input rep of the structure
                config.setInputRep(FieldUtil.getDefaultInputRep(structNode));
                if (config.getInputRep() != null) {
                    inputRepCombo.setText(config.getInputRep());
                }
            }
        }

    }

    /**
     * Update the output repetition combo from the selected input repetition.
     */
    private void updateOutputRep() {
        // The output list is rebuilt only in convert-file mode with a non-blank input rep; a saved
        // output rep is reapplied after the items are replaced.
        if (isStructure && (outputRepCombo != null) && (config.getInputRep() != null) && (config.getInputRep().trim().length() > 0)) {
            Set<String> outputReps = FieldUtil.getOutputReps(config.getInputRep());
            String outputRep = null;
            if ((config.getOutputRep() != null) && (config.getOutputRep().length() > 0)) {
                outputRep = config.getOutputRep();
            }
            outputRepCombo.setItems(outputReps.toArray(new String[outputReps.size()]));
            if (outputRep != null) {
                outputRepCombo.setText(outputRep);
            }
        } else if (outputRepCombo != null) {
            // Any other case empties the output list.
            outputRepCombo.setItems(Collections.emptyList().toArray(new String[0]));
        }

        // Refreshes Next and Finish, since the rep changes affect what validate reports.
        if (isWizardInitialized()) {
            getWizard().getContainer().updateButtons();
        }
    }


    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void setWizardImageHolder(IWizardImageHolder mapWizardHolder) {
        // Must be called before createControl for the panel to be registered with the holder.
        wizardImageHolder = mapWizardHolder;

    }

    /**
     * @return true if the wizard is initialized.
     */
    private boolean isWizardInitialized() {
        // The container has a current page only once the wizard is displayed; updateButtons is
        // skipped before that.
        if (getContainer().getCurrentPage() != null) {
            return true;
        }

        return false;
    }


}
