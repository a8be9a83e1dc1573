/*
 * A modal dialog that lets the user pick a max-occurs limit with a spinner and, optionally, tick a
 * descendants checkbox. Callers seed values through the setters before open(), then read
 * getMaxOccurs and isDescendants afterwards. The widget listeners write straight into the fields
 * while the dialog is up, so the fields hold what the widgets last showed whether the user pressed
 * OK or not; callers check open's result before using them. setShowDescendants must be called
 * before open, because createDialogArea reads it when it builds the controls.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.talend.transform.flattener.FlattenerConstants;
import org.talend.transform.flattener.editor.Messages;

public class SetMaxOccursDialog extends Dialog {
    
    /**
     * Starting spinner value when setMaxOccurs is not called, and the value returned if the
     * spinner is never touched.
     */
    private int maxOccurs = 5;
    
    /**
     * Decides whether createDialogArea adds the descendants checkbox at all.
     */
    private boolean showDescendants = true;
    
    /**
     * Checkbox state; when the checkbox is hidden nothing changes it, so it keeps whatever
     * setDescendants gave it.
     */
    private boolean descendants = true;
    
    private String title;
    
    public SetMaxOccursDialog(Shell parentShell, String title) {
        super(parentShell);
        this.title = title;
    }

    public void setMaxOccurs(int maxOccurs) {
        this.maxOccurs = maxOccurs;
    }
    
    public int getMaxOccurs() {
        return this.maxOccurs;
    }
    
    public void setShowDescendants(boolean showDescendants) {
        this.showDescendants = showDescendants;
    }
    
    public boolean isDescendants() {
        return descendants;
    }
    
    public void setDescendants(boolean descendants) {
        this.descendants = descendants;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite)super.createDialogArea(parent);
        Composite compo = new Composite(container, SWT.NONE);
        // Three columns: label, spinner and range hint on the first row, with the optional
        // checkbox spanning all three on its own row.
        compo.setLayout(new GridLayout(3, false));
        Label label = new Label(compo, SWT.NONE);
        label.setText(Messages.getMessage("editor.rem.dialog.setLimitLabel")); //$NON-NLS-1$
        GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        label.setLayoutData(layoutData);
        final Spinner spinner = new Spinner(compo, SWT.NONE);
        // Selection maxOccurs, bounds from the shared constants, zero decimal digits so the value
        // is a plain integer, step 1, page step 10.
        spinner.setValues(maxOccurs, FlattenerConstants.MIN_MAX_OCCURS_VALUE, FlattenerConstants.MAX_MAX_OCCURS_VALUE, 0, 1, 10);
        spinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Arrow clicks and keyboard steps arrive as selection events and update maxOccurs.
        spinner.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                maxOccurs = spinner.getSelection();
            }
        });
        // Text typed into the spinner field arrives as a modify event, so maxOccurs also follows
        // typed values.
        spinner.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                maxOccurs = spinner.getSelection();
            }
        });
        label = new Label(compo, SWT.NONE);
        // The range hint is built from the same two constants as the spinner bounds, so the text
        // and the allowed range stay in step.
        label.setText(Messages.getMessage("editor.rem.dialog.setLimitRange", FlattenerConstants.MIN_MAX_OCCURS_VALUE, FlattenerConstants.MAX_MAX_OCCURS_VALUE)); //$NON-NLS-1$
        layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        label.setLayoutData(layoutData);
        // With showDescendants false no checkbox exists, and descendants keeps its preset value.
        if (showDescendants) {
            final Button button = new Button(compo, SWT.CHECK);
            button.setText(Messages.getMessage("editor.rem.dialog.descendants")); //$NON-NLS-1$
            button.setSelection(descendants);
            button.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    descendants = button.getSelection();
                }
            });
            layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            layoutData.horizontalSpan = 3;
            button.setLayoutData(layoutData);
        }
        return container;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
     }
    
    @Override
    protected Point getInitialSize() {
        // Fixed 450 by 200 pixel size instead of one computed from the contents.
        return new Point(450, 200);
    }
}
