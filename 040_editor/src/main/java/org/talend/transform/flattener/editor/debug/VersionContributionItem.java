/*
 * Adds a bordered spinner to a contribution manager and mirrors its value into the version field,
 * which callers read with getVersion; reset puts both the field and the spinner back to
 * DEFAULT_VERSION.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

public class VersionContributionItem extends ControlContribution {

    public static final String ID = "org.talend.transform.flattener.editor.debug.VersionContributionItem";

    public static final int DEFAULT_VERSION = 1;

    private int version = DEFAULT_VERSION;

    private Spinner spinner;

    public VersionContributionItem() {
        super(ID);
    }

    @Override
    protected Control createControl(Composite parent) {
        spinner = new Spinner(parent, SWT.BORDER);

        spinner.setSelection(version);
        // Keeps the field in step with user edits, so getVersion returns the last selected value
        // without touching the widget.
        spinner.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                version = spinner.getSelection();
            }
        });

        return spinner;
    }

    /**
     * Must run only after createControl, since spinner stays null until then.
     */
    public void reset() {
        version = DEFAULT_VERSION;
        spinner.setSelection(version);
    }

    public int getVersion() {
        return version;
    }
}
