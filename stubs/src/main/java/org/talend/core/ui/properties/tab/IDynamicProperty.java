// Stand-in for the host studio's IDynamicProperty (org.talend.core.ui.properties.tab).
package org.talend.core.ui.properties.tab;

public interface IDynamicProperty {
}
