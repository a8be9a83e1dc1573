// Stand-in for the host studio's ElementParameter (org.talend.designer.core.model.components).
package org.talend.designer.core.model.components;

public class ElementParameter {
}
