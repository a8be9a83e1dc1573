// Stand-in for the host studio's EmfComponent (org.talend.designer.core.model.components).
package org.talend.designer.core.model.components;

public class EmfComponent {
}
