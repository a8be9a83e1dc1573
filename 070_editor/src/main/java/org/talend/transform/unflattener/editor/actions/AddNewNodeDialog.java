/*
 * Asks for one name in a JFace dialog whose window title comes from the constructor. A label and a
 * text field share a single row, with the field prefilled with a suggested name. Edits to the
 * field are copied into the name field as they happen. Callers therefore read getName() after
 * open() returns OK to get the final text.
 */
package org.talend.transform.unflattener.editor.actions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddNewNodeDialog extends Dialog {

    private String title;
    /**
     * Starts as the suggested name and follows every edit of the text field; if the user never
     * types, it stays the suggestion.
     */
    private String name;
    private String labelText;

    public AddNewNodeDialog(Shell parentShell,
            String title,
            String name,
            String labelText) {
        super(parentShell);
        this.title = title;
        this.name = name;
        this.labelText = labelText;
    }

    public String getName() {
        return this.name;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        {
            Composite compo = new Composite(container, SWT.NONE);
            compo.setLayoutData(new GridData(GridData.FILL_BOTH));

            // Two columns of unequal width: the label first, then the text field, which fills the
            // remaining width.
            compo.setLayout(new GridLayout(2, false));

            Label label = new Label(compo, SWT.NONE);
            label.setText(labelText);
            label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

            final Text text = new Text(compo, SWT.BORDER);
            text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            text.setText(name);
            // Selecting the whole suggestion lets the user replace it simply by typing.
            text.selectAll();
            text.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    name = text.getText();
                }
            });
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
        // Fixed initial size of 450 by 200 pixels rather than one computed from the contents.
        return new Point(450, 200);
    }
}
