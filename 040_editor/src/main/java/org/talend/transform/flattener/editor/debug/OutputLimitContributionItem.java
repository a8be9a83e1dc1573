/*
 * Puts a bordered SWT spinner into a JFace tool bar and keeps its value as the output limit, which
 * starts at 1. The selection listener copies each spinner change into outputLimit, getOutputLimit
 * reads that copy, and reset puts both the field and the spinner back to the default.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

public class OutputLimitContributionItem extends ControlContribution {

	public static final String ID = "org.talend.transform.flattener.editor.debug.OutputLimitContributionItem"; //$NON-NLS-1$

	public static final int DEFAULT_OUTPUT_LIMIT = 1;

	/**
	 * The listener keeps this in step with the spinner, so callers read the limit without going
	 * through the widget.
	 */
	private int outputLimit = DEFAULT_OUTPUT_LIMIT;

	private Spinner spinner;

	public OutputLimitContributionItem() {
		super(ID);
	}

	protected Control createControl(Composite parent) {
		spinner = new Spinner(parent, SWT.BORDER);
		spinner.setSelection(outputLimit);
		spinner.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				outputLimit = spinner.getSelection();
			}
		});
		return spinner;
	}	

	/**
	 * Uses the spinner, so createControl must have run before this is called.
	 */
	public void reset() {
		outputLimit = DEFAULT_OUTPUT_LIMIT;
		spinner.setSelection(outputLimit);
	}

	public int getOutputLimit() {
		return outputLimit;
	}

}
