/*
 * Wizard page for setting up a start-with record split. A StartWithComposite for the start-with
 * value sits above a RecordSplitIterationComposite that test-runs the split, and both are bound to
 * the wizard's shared configuration. Acting as the ISignatureContainer, the page gives the test
 * composite its test file path, whether a run is allowed, and a record iterator, all read from
 * that same configuration.
 */
package org.talend.transform.components.spark.common.view.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.control.ISignatureContainer;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.PageConfigField;
import org.talend.transform.components.spark.common.view.composite.RecordSplitIterationComposite;
import org.talend.transform.components.spark.common.view.composite.StartWithComposite;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordIteratorFactory;

public class StartWithPage extends AbstractRecordSplitConfigWizardPage implements ISignatureContainer{
	
	private StartWithComposite startWithComposite;
	private RecordSplitIterationComposite signatureTestComposite;

	public StartWithPage(AbstractConfiguration config) {
		super(config, Messages.StartWithPage_name);
	}

	@Override
	protected void createComposite(Composite parent) {
		// Built first, so it sits above the test composite in the parent. It gets the shared
		// configuration and this page, and lays its children out in two columns with no side
		// margin.
		startWithComposite = new StartWithComposite(parent, SWT.NONE, getConfiguration(),this);
	    GridLayout gridLayout = new GridLayout(2, false);
	    gridLayout.marginWidth = 0;
	    startWithComposite.setLayout(gridLayout);
	    GridData gridData = new GridData(GridData.FILL_BOTH);
	    startWithComposite.setLayoutData(gridData);
	    // The test composite gets this page as its ISignatureContainer and pulls the test file,
	    // run permission and record iterator from it.
	    signatureTestComposite = new RecordSplitIterationComposite(this, parent, SWT.NONE);
	    gridData = new GridData(GridData.FILL_BOTH);
	    signatureTestComposite.setLayoutData(gridData);
	}
	
	@Override
	public boolean canFlipToNextPage() {
		return getConfiguration().isMultipleOutputs();
	}

	@Override
	protected void validate() {
		// Both composites refresh before the check, so their controls match the configuration even
		// when the value is invalid. Only the start-with value is checked, as a string, and a null
		// result clears any earlier error.
		startWithComposite.updateState();
		signatureTestComposite.updateState();
		String errorMessage = checkIsValidValueToType(PageConfigField.STARTWITH
		    .toString(), getConfiguration().getStartWith(), AttributeType.STRING);
		if (errorMessage != null) {
			setErrorMessage(errorMessage);
			return;
		} else {
			setErrorMessage(null);
			return;
		}

	}
	
	@Override
	public void initiateState() {
		// The wizards call this just before showing the page; only the start-with composite is
		// refreshed here, and the test composite is refreshed in validate.
		startWithComposite.updateState();		
	}

	@Override
	public boolean canTestRun() {
		// An empty start-with value disables test runs: "" gives false, while "HDR" gives true.
		return !getConfiguration().getStartWith().isEmpty();
	}

	@Override
	public void setTestFile(String testFilePath) {
		getConfiguration().setTestSignatureFilePath(testFilePath);
	}

	@Override
	public String getTestFile() {
		return getConfiguration().getTestSignatureFilePath();
	}

	@Override
	public IRecordIterator getRecordIterator() {
		// 4 MB read buffer
		return RecordIteratorFactory.createStartWithRecordIterator(getConfiguration().getStartWith(), 0,4194304, 0);
	}

}
