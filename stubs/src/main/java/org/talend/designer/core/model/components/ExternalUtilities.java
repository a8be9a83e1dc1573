// Stand-in for the host studio's ExternalUtilities (org.talend.designer.core.model.components).
package org.talend.designer.core.model.components;

public class ExternalUtilities {
}
