/*
 * Contributes a bordered spinner that holds an output limit. Each user change in the spinner is
 * copied into outputLimit, which getOutputLimit reads. reset puts both the field and the spinner
 * back to the default of 1.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

public class OutputLimitContributionItem extends ControlContribution {

    public static final String ID = OutputLimitContributionItem.class.getName();

    public static final int DEFAULT_OUTPUT_LIMIT = 1;

    /**
     * Kept apart from the spinner so the value exists before createControl runs and can be read
     * without touching the widget.
     */
    private int outputLimit = DEFAULT_OUTPUT_LIMIT;

    private Spinner spinner;

    public OutputLimitContributionItem() {
        super(ID);
    }

    @Override
    protected Control createControl(Composite parent) {
        spinner = new Spinner(parent, SWT.BORDER);
        spinner.setSelection(outputLimit);
        spinner.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                outputLimit = spinner.getSelection();
            }
        });

        return spinner;
    }

    /**
     * Works only after createControl has run, because spinner stays null until then.
     */
    public void reset() {
        outputLimit = DEFAULT_OUTPUT_LIMIT;
        spinner.setSelection(outputLimit);
    }

    public int getOutputLimit() {
        return outputLimit;
    }

}
