// Stand-in for the host studio's SelectAllTextControlCreator
// (org.talend.designer.core.ui.editor.properties.controllers.creator): makes a text field whose content is
// selected when it gets the focus.
package org.talend.designer.core.ui.editor.properties.controllers.creator;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("deprecation")
public class SelectAllTextControlCreator implements IControlCreator {

    @Override
    public Control createControl(Composite parent, int style) {
        Text text = new Text(parent, style);
        text.addListener(SWT.FocusIn, e -> text.selectAll());
        return text;
    }
}
