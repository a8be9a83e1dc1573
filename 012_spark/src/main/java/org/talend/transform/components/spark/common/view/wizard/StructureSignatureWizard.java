/*
 * Two-step JFace wizard that sets up how a file is split into records for a convert operation.
 * Every page shares one THConvertFileConfiguration built from the parameters and structure. The
 * first page selects the representation, and then the split type derived from the configuration's
 * structure node picks exactly one configuration page. Finishing recomputes that split type, so
 * callers can read it along with the configuration after the wizard closes.
 */
package org.talend.transform.components.spark.common.view.wizard;

import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.control.ModelConvertControl;
import org.talend.transform.components.spark.common.model.SplitType;
import org.talend.transform.components.spark.common.view.hold.Workflow2StepsHolder;
import org.talend.transform.components.spark.thconvertfile.THConvertFileConfiguration;
import org.talend.transform.dataflow.common.THConvertFileParms;

public class StructureSignatureWizard extends Wizard {

	/**
	 * Single configuration object handed to every page, so values set on one page are seen by the
	 * others and by the caller.
	 */
	private THConvertFileConfiguration config;
	
	/**
	 * Set by getNextPage and performFinish; null until one of them has run.
	 */
	private SplitType currentSplitType;
	
	private SelectRepTypePage selectRepTypePage;
	private SignatureConfigurationPage signaturePage;
	private StartWithPage startWithPage;
	private SepStartWithPage sepStartWithPage;
	
	private Workflow2StepsHolder inputMapWizardHolder;
	private Workflow2StepsHolder configStructureWizardHolder;

	public StructureSignatureWizard(THConvertFileParms params, String structure) {
		super();
		setNeedsProgressMonitor(true);
		config = new THConvertFileConfiguration(params, structure);
	}

	public String getWindowTitle() {
		return Messages.THConvertFileDialog_title;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage current) {
		// Only the selection page has a successor; each configuration page is the last step.
		if (current != this.selectRepTypePage)
			return null;
		// Recomputed from the structure on every visit, so going back and changing the selection
		// can lead to a different page.
		currentSplitType = ModelConvertControl.matchStructToSplitType(config.getStructureNode(), config);
		AbstractRecordSplitConfigWizardPage nextPage = null;
		// Separator and separator-plus-start-with splits share one page, as do signature and
		// fixed-size splits.
		switch (currentSplitType){
			case START_WITH:
				nextPage = startWithPage;
				break;
			case SEPARATOR:
			case SEP_STARTWITH:
				nextPage = sepStartWithPage;
				break;
			case SIGNATURE:
			case FIXED_SIZE:
				nextPage = signaturePage;
				break;
			// unsupported struct type
			default: 
				return null;
		}
		// Refreshes the chosen page from the configuration before it is shown.
		nextPage.initiateState();
		return nextPage;
	}

	@Override
	public boolean canFinish() {
		// Finish is never offered on the selection page; any other current page must report itself
		// complete.
		if (getContainer().getCurrentPage() != null
			&& getContainer().getCurrentPage() != selectRepTypePage && getContainer().getCurrentPage().isPageComplete())
			return true;
		return false;

	}

	@Override
	public void addPages() {
		inputMapWizardHolder = new Workflow2StepsHolder();
		this.selectRepTypePage = new SelectRepTypePage(config);
		selectRepTypePage.setWizardImageHolder(inputMapWizardHolder);
		
		configStructureWizardHolder = new Workflow2StepsHolder();
		// The configuration pages share one image holder set to state 1, while the selection page
		// keeps its holder's initial state.
		configStructureWizardHolder.setCurrentState(1);
		this.signaturePage = new SignatureConfigurationPage(config);
		signaturePage.setWizardImageHolder(configStructureWizardHolder);
		this.startWithPage = new StartWithPage(config);
		startWithPage.setWizardImageHolder(configStructureWizardHolder);
		this.sepStartWithPage = new SepStartWithPage(config);
		sepStartWithPage.setWizardImageHolder(configStructureWizardHolder);
			
		// The selection page is added first, so the wizard starts on it.
		addPage(selectRepTypePage);
		addPage(this.signaturePage);
		addPage(this.startWithPage);
		addPage(this.sepStartWithPage);

	}

	@Override
	public boolean performFinish() {
		StructNode structNode = config.getStructureNode();
		// Recomputed so getCurrentSplitType matches the final configuration; finishing itself
		// always returns true.
		currentSplitType = ModelConvertControl.matchStructToSplitType(structNode, config);
		return true;
	}

	public THConvertFileConfiguration getConfiguration() {
		return this.config;
	}

	public SplitType getCurrentSplitType(){
		return currentSplitType;
	}
}
