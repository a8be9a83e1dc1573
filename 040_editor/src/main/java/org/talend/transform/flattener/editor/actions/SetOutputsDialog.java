/*
 * A dialog with one checkbox, labelled by the caller's message, whose state is read back through
 * isDescendants after open. The title and message are fixed at construction. descendants starts
 * false unless setDescendants is called before open, and a listener keeps the field in step with
 * the checkbox as it is toggled.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SetOutputsDialog extends Dialog {
	private boolean descendants = false;
	private String title;
	private String msg;

	public SetOutputsDialog(Shell parentShell, String title, String msg) {
		super(parentShell);
		this.title = title;
		this.msg = msg;
	}

	public boolean isDescendants() {
		return descendants;
	}

	public void setDescendants(boolean descendants) {
		this.descendants = descendants;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		Composite compo = new Composite(container, SWT.NONE);
		compo.setLayout(new GridLayout(2, false));
		final Button button = new Button(compo, SWT.CHECK);
		button.setText(msg);
		// Shows the preset from setDescendants, so the checkbox opens in the state the caller
		// chose.
		button.setSelection(descendants);
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The field changes as soon as the box is toggled, not only on OK, so callers read
				// it only after open returns OK.
				descendants = button.getSelection();
			}
		});
		GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layoutData.horizontalSpan = 3;
		button.setLayoutData(layoutData);
		return container;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed 450 by 200 pixel size, matching SetMaxOccursDialog.
		return new Point(450, 200);
	}
}
