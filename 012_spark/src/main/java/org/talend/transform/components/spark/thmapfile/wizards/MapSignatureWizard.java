/*
 * Three-step JFace wizard for a map operation: choose the representation, configure the record
 * split, then set up multiple outputs. All pages share one THMapFileConfiguration built from the
 * map path and parameters. From the selection page, the split type derived from the
 * configuration's structure node picks one of three configuration pages. Any later page leads to
 * the multiple-output page, which is the last. Finishing recomputes the split type for the caller.
 */
package org.talend.transform.components.spark.thmapfile.wizards;

import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.control.ModelConvertControl;
import org.talend.transform.components.spark.common.model.SplitType;
import org.talend.transform.components.spark.common.view.hold.Workflow3StepsHolder;
import org.talend.transform.components.spark.common.view.wizard.SelectRepTypePage;
import org.talend.transform.components.spark.common.view.wizard.SepStartWithPage;
import org.talend.transform.components.spark.common.view.wizard.SignatureConfigurationPage;
import org.talend.transform.components.spark.common.view.wizard.StartWithPage;
import org.talend.transform.components.spark.thmapfile.THMapFileConfiguration;
import org.talend.transform.dataflow.common.THMapFileParms;

public class MapSignatureWizard extends Wizard {

	private THMapFileConfiguration config;
	
	/**
	 * Null until getNextPage from the selection page or performFinish has run.
	 */
	private SplitType currentSplitType;

	private SignatureConfigurationPage signaturePage;
	private StartWithPage startWithPage;
	private SepStartWithPage sepStartWithPage;
	
	private SelectRepTypePage selectRepTypePage;

	/**
	 * Shared final step after any configuration page; it is refreshed with updateState each time
	 * it is requested.
	 */
	private MultipleOutputPage multipleOutputPage;
	
	private Workflow3StepsHolder inputMapWizardHolder;
	private Workflow3StepsHolder configStructureWizardHolder;
	private Workflow3StepsHolder outputStructureWizardHolder;

	public MapSignatureWizard(THMapFileParms params, String mapPath) {
		super();
		setNeedsProgressMonitor(true);
		config = new THMapFileConfiguration(mapPath, params);
	}

	public String getWindowTitle() {
		return Messages.THConvertFileDialog_title;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == this.selectRepTypePage){
			StructNode structNode = config.getStructureNode();
			// Derived again on every visit, so a changed selection can route to a different page.
			currentSplitType = ModelConvertControl.matchStructToSplitType(structNode, config);
			// Each chosen page is refreshed from the configuration before it is returned; an
			// unsupported type leaves no next page.
			switch (currentSplitType){
				case START_WITH:
					startWithPage.initiateState();
					return startWithPage;
				case SEPARATOR:
				case SEP_STARTWITH:
					sepStartWithPage.initiateState();
					return sepStartWithPage;
				case SIGNATURE:
				case FIXED_SIZE:
					signaturePage.initiateState();
					return signaturePage;
				// unsupported struct type
				default: 
					return null;
			}
		}else {
			// Every configuration page is followed by the multiple-output page, refreshed
			// each time it is requested. The start-with page only lets the user reach it when
			// multiple outputs are configured.
			if (page == this.multipleOutputPage)
				return null;
			multipleOutputPage.updateState();
			return multipleOutputPage;
		}
	}

	@Override
	public boolean canFinish() {
		// Finish is offered on any complete page other than the selection page, so a configuration
		// page can finish without visiting the multiple-output page.
		if (getContainer().getCurrentPage() != this.selectRepTypePage && getContainer().getCurrentPage().isPageComplete())
			return true;
		return false;

	}

	@Override
	public void addPages() {
		inputMapWizardHolder = new Workflow3StepsHolder();
		this.selectRepTypePage = new SelectRepTypePage(config);
		selectRepTypePage.setWizardImageHolder(inputMapWizardHolder);
		
		configStructureWizardHolder = new Workflow3StepsHolder();
		// Configuration pages show state 2, the multiple-output page shows state 1, and the
		// selection page keeps its holder's initial state.
		configStructureWizardHolder.setCurrentState(2);
		this.signaturePage = new SignatureConfigurationPage(config);
		signaturePage.setWizardImageHolder(configStructureWizardHolder);
		this.startWithPage = new StartWithPage(config);
		startWithPage.setWizardImageHolder(configStructureWizardHolder);
		this.sepStartWithPage = new SepStartWithPage(config);
		sepStartWithPage.setWizardImageHolder(configStructureWizardHolder);
		
		outputStructureWizardHolder = new Workflow3StepsHolder();
		outputStructureWizardHolder.setCurrentState(1);
		this.multipleOutputPage = new MultipleOutputPage(config);
		multipleOutputPage.setWizardImageHolder(outputStructureWizardHolder);
		
		// Added first, so the wizard opens on the selection page; which page follows is decided
		// only by getNextPage.
		addPage(selectRepTypePage);
		addPage(this.signaturePage);
		addPage(this.startWithPage);
		addPage(this.sepStartWithPage);
		addPage(this.multipleOutputPage);

	}

	@Override
	public boolean performFinish() {
		StructNode structNode = config.getStructureNode();
		// Recomputed at finish so getCurrentSplitType matches the final configuration; finishing
		// always returns true.
		currentSplitType = ModelConvertControl.matchStructToSplitType(structNode, config);
		return true;
	}

	public THMapFileConfiguration getConfiguration() {
		return this.config;
	}

	public SplitType getCurrentSplitType(){
		return currentSplitType;
	}
}
