// Stand-in for the host studio's IDynamicProperty (org.talend.core.ui.properties.tab): the property section of a
// job element in which controllers draw a parameter each.
package org.talend.core.ui.properties.tab;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.process.Element;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;

public interface IDynamicProperty {

    Element getElement();

    /** The job editor the section belongs to, or null. */
    AbstractMultiPageTalendEditor getPart();

    Composite getComposite();

    /** The controls of the section, by parameter name. */
    Map<String, Object> getHashCurControls();

    int getCurRowSize();

    void setCurRowSize(int size);
}
