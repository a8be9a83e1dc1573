// Stand-in for the host studio's EParameterName (org.talend.designer.core.model.components).
package org.talend.designer.core.model.components;

public enum EParameterName {
}
