/*
 * A two-step wizard for setting up a signature. All pages share one THConvertFileSignatureData
 * built from the component parameters. The first page picks the input structure. getNextPage then
 * derives a RepType from the config's structure node and sends the user to exactly one of three
 * configuration pages. After finish, callers read getConfiguration and getCurrentRepType, which
 * performFinish recomputes from the final config.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.thconvertfile.THConvertFileSignatureData;
import org.talend.transform.components.spark.thconvertfile.dialogs.RepType;
import org.talend.transform.dataflow.common.THConvertFileParms;

/**
 * Wizard to set up a signature.
 */
public class StructureSignatureWizard extends Wizard {

    private THConvertFileSignatureData config;

    private RepType currentRepType;

    private ConfigureSignaturePage signaturePage;

    private StartWithPage startWithPage;

    private SepStartWithPage sepStartWithPage;

    private SelectRepTypePage selectRepTypePage;

    private Workflow2StepsHolder inputMapWizardHolder;

    private Workflow2StepsHolder configStructureWizardHolder;

    /**
     * The private constructor turns the raw parameter strings into the shared config object that
     * every page later edits.
     */
    private StructureSignatureWizard(String defaultStructure, String inputRep, String defaultSignature, String separator,
            String startWith, String minSize, String maxSize, String outputRep, String testFilePath) {
        setNeedsProgressMonitor(true);
        // The separator mode follows from the start-with text: null or "" gives true, while a
        // value such as "HDR" gives false.
        boolean isSeparator = startWith == null || startWith.length() <= 0;
        config = new THConvertFileSignatureData(defaultStructure, inputRep, outputRep, defaultSignature, isSeparator, separator,
                startWith, minSize, maxSize, testFilePath);
    }

    public StructureSignatureWizard(THConvertFileParms params, String structure) {
        this(structure, params.getInputRep(), params.getSignature(), params.getSeparator(), params.getStartsWith(),
                params.getMinSize(), params.getMaxSize(), params.getOutputRep(), params.getTestFilePath());
    }

    public String getWindowTitle() {
        return Messages.THConvertFileDialog_title;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == selectRepTypePage) {
            StructNode structNode = config.getStructureNode();
            RepType repType = RepType.getType(structNode, config);
            currentRepType = repType;
            // Refreshing the chosen page before it is returned lets it show the values the first
            // step may have changed in the config.
            switch (repType) {
            case START_WITH:
                startWithPage.updateState();
                return startWithPage;
            case SEPARATOR:
            case SEP_STARTWITH:
                sepStartWithPage.updateState();
                return sepStartWithPage;
            case SIGNATURE:
            case FIXED_SIZE: {
                signaturePage.updateState();
                return signaturePage;
            }
            }
        }
        // Any page other than the first, or any RepType not listed above, has no next page, so the
        // configuration pages end the navigation.
        return null;
    }

    @Override
    public boolean canFinish() {
        // Finish needs a configuration page to be current, and isPageComplete on these pages runs
        // validate, which may set the page's error message as a side effect.
        if (getContainer().getCurrentPage() != null && getContainer().getCurrentPage() != selectRepTypePage
                && getContainer().getCurrentPage().isPageComplete()) {
            return true;
        }
        return false;
    }

    @Override
    public void addPages() {
        // Step 1: input structure
        inputMapWizardHolder = new Workflow2StepsHolder();
        selectRepTypePage = new SelectRepTypePage(config);
        selectRepTypePage.setWizardImageHolder(inputMapWizardHolder);

        // Step 2: configuration
        configStructureWizardHolder = new Workflow2StepsHolder();
        // The first holder keeps its default INPUT_STRUCTURE state, so only the configuration
        // pages show the step-2 image.
        configStructureWizardHolder.setCurrentState(Workflow2StepsHolder.CONFIG_STRUCTURE);

        signaturePage = new ConfigureSignaturePage(config);
        signaturePage.setWizardImageHolder(configStructureWizardHolder);

        startWithPage = new StartWithPage(config);
        startWithPage.setWizardImageHolder(configStructureWizardHolder);

        sepStartWithPage = new SepStartWithPage(config);
        sepStartWithPage.setWizardImageHolder(configStructureWizardHolder);

        // Step 1: input structure
        addPage(selectRepTypePage);

        // Step 2: configuration
        addPage(signaturePage);
        // Pages are added in this order, so the select page is first and becomes the starting
        // page.
        addPage(startWithPage);
        addPage(sepStartWithPage);
    }

    /**
     * The type is recomputed here because the user may finish without passing through getNextPage
     * again after editing the config.
     */
    @Override
    public boolean performFinish() {
        StructNode structNode = config.getStructureNode();
        RepType repType = RepType.getType(structNode, config);
        currentRepType = repType;
        return true;
    }

    public THConvertFileSignatureData getConfiguration() {
        return config;
    }

    public RepType getCurrentRepType() {
        return currentRepType;
    }

}
