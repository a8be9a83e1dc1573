/*
 * Wizard that configures the map input component and, when no map exists yet, creates one. The
 * constructor decides creation mode once: if no component map resolves for the given path, it
 * builds a map creation configuration from the node's incoming and outgoing connections. addPages
 * adds a map-type page only when no type preference is saved, then the representation page and the
 * signature page. performFinish checks the map lock, runs the base finish, and in creation mode
 * builds the map at the default map path from the chosen structure and input representation, then
 * points the configuration at it.
 */
package org.talend.transform.components.spark.thmapinput.wizards;

import com.valtano.transform.editor.Editor;
import org.talend.transform.components.spark.utils.RepresentationUtils;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.wizard.IWizardPage;
import org.talend.core.model.process.INode;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.controller.ui.ComponentPreferences;
import org.talend.transform.components.controller.ui.MapTypePreference;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;
import org.talend.transform.components.spark.common.view.hold.Workflow3StepsHolder;
import org.talend.transform.components.spark.common.view.wizard.AbstractConfigWizard;
import org.talend.transform.components.spark.common.view.wizard.SparkMapTypeSelectionPage;
import org.talend.transform.components.spark.thmapinput.THMapInputComponent;
import org.talend.transform.components.spark.thmapinput.THMapInputConfiguration;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.dataflow.common.THMapInputParms;

public class THMapInputWizard extends AbstractConfigWizard<THMapInputConfiguration> {

    private INode originalNode;
    private Workflow3StepsHolder configStructureWizardHolder;
    private Workflow3StepsHolder outputStructureWizardHolder;
    private boolean isMapCreation = false;
    private SparkMapTypeSelectionPage mapTypeSelectionPage;
    private MapCreationSparkComponentConfiguration mapCreationConfiguration;

    public THMapInputWizard(INode originalNode, THMapInputParms params, String mapPath, String defaultMapPath) {
        // No output path is passed, so getOutputPath returns null for this configuration.
        super(new THMapInputConfiguration(mapPath, params, defaultMapPath, null),
                THMapInputComponent.COMPONENT_NAME);
        this.originalNode = originalNode;
        // Evaluated only here; a later setMap on the configuration does not change the creation
        // mode.
        isMapCreation = getConfiguration().getComponentMap() == null;
        if (isMapCreation) {
            mapCreationConfiguration = new MapCreationSparkComponentConfiguration(
                    ComponentUtils.getIncomingConnections(originalNode),
                    ComponentUtils.getOutgoingConnections(originalNode));
        }
    }

    @Override
    public void addPages() {
        MapTypePreference mapTypePreference = ComponentPreferences.getComponentMapTypePreference();
        configStructureWizardHolder = new Workflow3StepsHolder();
        configStructureWizardHolder.setCurrentState(2);
        if (isMapCreation) {
            // map creation parameters should be enable
            if (mapTypePreference.equals(MapTypePreference.NONE)) {
                mapTypeSelectionPage = new SparkMapTypeSelectionPage(mapCreationConfiguration, configStructureWizardHolder);
                addPage(mapTypeSelectionPage);
            } else {
                mapCreationConfiguration.setMapType(mapTypePreference.getComponentMapType());
            }
        }
        selectRepTypePage = new THMapInputSelectRepTypePage(getConfiguration(), isMapCreation);
        
        initializeRecordSplitConfigWizardPages(configStructureWizardHolder);

        outputStructureWizardHolder = new Workflow3StepsHolder();
        outputStructureWizardHolder.setCurrentState(1);

        // Pages run in this order: map type (when added), then representation, then signature.
        addPage(selectRepTypePage);
        addPage(signatureConfigPage);

    }

    /**
     * Check whether it's possible to finish from the current page on this wizard.
     * 
     * @return without signature, on the representation page, true when the component has no multiple outputs;
     *         otherwise the default check
     */
    @Override
    protected boolean checkIfCanFinishFromPage(IWizardPage currentPageArg) {

        switch (getConfiguration().getSignatureType()) {
        case NONE:
            // The configuration's isMultipleOutputs always returns false, so with no signature the
            // wizard can finish straight from the representation page.
            if (currentPageArg == selectRepTypePage) {
                // When multiOut is defined we are done
                return !getConfiguration().isMultipleOutputs();
            }
            break;
        default:
            break;
        }
        return super.checkIfCanFinishFromPage(currentPageArg);
    }

    
    @Override
    public boolean performFinish() {
        // A map counts as new when its path is null or blank, or when the path resolves to no map.
        boolean isNewMap = getConfiguration().getMap() == null || getConfiguration().getMap().trim().isEmpty()
                || getConfiguration().getComponentMap() == null;
        String mapPath = getConfiguration().getDefaultMapPath();
        // check the map lock before creating a new map
        if (isMapCreation && isNewMap && !TDMUtils.checkMapLockStatus(mapPath, Editor.getOrCreateEditor())) {
            return false;
        }
        super.performFinish();
        if (isMapCreation) {
            if (mapTypeSelectionPage != null) {
                // Saves the type chosen on the page as the preference, so later wizards skip that
                // page.
                mapTypeSelectionPage.setMapTypePreference();
            }
            if (isNewMap) {
                // The structure is read before setMap, while getStructureNode still falls back to
                // the stored structure path.
                StructNode inputStructNode = getConfiguration().getStructureNode();
                mapCreationConfiguration.setNoConnectionInStructure(inputStructNode);
                // wrap the single output structure
                mapCreationConfiguration.setWrapSingleStructure(ConnectionType.OUT, true);
                RepNode inputRepNode =
                        RepresentationUtils.getRepNode(inputStructNode, getConfiguration().getInputRepresentation());
                THMapInputComponent.createMap(mapCreationConfiguration, inputRepNode, originalNode, mapPath);
                // setMap also rebuilds the output folder list from the new map's defaults,
                // dropping any user-defined folders.
                getConfiguration().setMap(mapPath);
            }
        }
        return true;
    }
    
    /**
     * @return the isMapCreation
     */
    public boolean isMapCreation() {
        return isMapCreation;
    }
}
