/*
 * Chains a map selection page, a signature configuration page and a multiple output folder page
 * over the wizard's configuration. getNextPage updates the signature type once the map is chosen
 * and sends the user to the folder page when multiple outputs are set. checkIfCanFinishFromPage
 * keeps Finish disabled under multiple outputs until that page is reached.
 */
package org.talend.transform.components.spark.thmapfile.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.talend.transform.components.spark.TDMExternalNodeFactory;
import org.talend.transform.components.spark.common.view.hold.Workflow3StepsHolder;
import org.talend.transform.components.spark.common.view.wizard.AbstractConfigWizard;
import org.talend.transform.components.spark.thmapfile.THMapFileConfiguration;
import org.talend.transform.dataflow.common.THMapFileParms;

public class THMapFileWizard extends AbstractConfigWizard<THMapFileConfiguration> {

    private Workflow3StepsHolder configStructureWizardHolder;
    private Workflow3StepsHolder outputStructureWizardHolder;
    private MultipleOutputPage<THMapFileConfiguration> multipleOutputPage;

    public THMapFileWizard(THMapFileParms params, String mapPath, String outputPath) {
        super(new THMapFileConfiguration(mapPath, params, outputPath), TDMExternalNodeFactory.TH_MAP_FILE);
    }

    @Override
    public void addPages() {
        selectRepTypePage = new THMapFileSelectRepTypePage(getConfiguration());
        configStructureWizardHolder = new Workflow3StepsHolder();
        configStructureWizardHolder.setCurrentState(2);

        initializeRecordSplitConfigWizardPages(configStructureWizardHolder);
        outputStructureWizardHolder = new Workflow3StepsHolder();
        outputStructureWizardHolder.setCurrentState(1);
        multipleOutputPage = new MultipleOutputPage<THMapFileConfiguration>(getConfiguration());

        addPage(selectRepTypePage);
        addPage(signatureConfigPage);
        addPage(multipleOutputPage);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage current) {
        if (current == selectRepTypePage) {
            // Updating the signature type before asking the superclass means its choice of the
            // next page sees the updated type.
            getConfiguration().setCompatibleSignatureType();
        }
        IWizardPage nextPage = super.getNextPage(current);
        // When the superclass offers no further page and multiple outputs are on, the folder rows
        // are refreshed and that page is shown. The check on current keeps the folder page from
        // pointing to itself.
        if (nextPage == null && current != multipleOutputPage && getConfiguration().isMultipleOutputs()) {
            multipleOutputPage.updateState();
            nextPage = multipleOutputPage;
        }
        return nextPage;
    }

    @Override
    protected boolean checkIfCanFinishFromPage(IWizardPage currentPage) {
        switch (getConfiguration().getSignatureType()) {
        case NONE:
            if (currentPage == selectRepTypePage) {
                // With no signature, Finish on the first page is allowed only without multiple
                // outputs, because the folder page still has to be visited.
                return getConfiguration().isMultipleOutputs() ? false : true;
            }
            break;
        default:
            break;
        }
        if (currentPage == multipleOutputPage) {
            return true;
        }
        // Multiple outputs block Finish on every page other than the folder page.
        if (getConfiguration().isMultipleOutputs()) {
            return false;
        }
        return super.checkIfCanFinishFromPage(currentPage);
    }

}
