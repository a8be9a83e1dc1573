/*
 * Builds the convert-file configuration wizard from the stored parameters and structure and
 * registers its pages: the representation selection page first, then the inherited signature page.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import org.talend.transform.components.spark.TDMExternalNodeFactory;
import org.talend.transform.components.spark.common.view.hold.Workflow2StepsHolder;
import org.talend.transform.components.spark.common.view.wizard.AbstractConfigWizard;
import org.talend.transform.components.spark.thconvertfile.THConvertFileConfiguration;
import org.talend.transform.dataflow.common.THConvertFileParms;

public class THConvertFileWizard extends AbstractConfigWizard<THConvertFileConfiguration> {

    private Workflow2StepsHolder configStructureWizardHolder;

    public THConvertFileWizard(THConvertFileParms params, String structure) {
        super(new THConvertFileConfiguration(params, structure), TDMExternalNodeFactory.TH_CONVERT_FILE);
    }

    @Override
    public void addPages() {
        selectRepTypePage = new THConvertFileSelectRepTypePage(getConfiguration());

        configStructureWizardHolder = new Workflow2StepsHolder();
        // The holder is put in state 1 before initializeRecordSplitConfigWizardPages receives it.
        configStructureWizardHolder.setCurrentState(1);

        initializeRecordSplitConfigWizardPages(configStructureWizardHolder);

        // The order of the addPage calls fixes the page order: selection page before signature
        // page.
        addPage(selectRepTypePage);
        addPage(signatureConfigPage);
    }
}
