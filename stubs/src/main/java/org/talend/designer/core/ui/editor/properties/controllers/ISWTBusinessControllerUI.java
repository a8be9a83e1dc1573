// Stand-in for the host studio's ISWTBusinessControllerUI (org.talend.designer.core.ui.editor.properties.controllers):
// a controller that draws one parameter in a property section.
package org.talend.designer.core.ui.editor.properties.controllers;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.core.model.process.IElementParameter;

public interface ISWTBusinessControllerUI extends PropertyChangeListener {

    Control createControl(Composite subComposite, IElementParameter param, int numInRow, int nbInRow, int top,
            Control lastControl);

    int estimateRowSize(Composite subComposite, IElementParameter param);

    void refresh(IElementParameter param, boolean check);

    boolean hasDynamicRowSize();

    void setAdditionalHeightSize(int height);

    void dispose();
}
