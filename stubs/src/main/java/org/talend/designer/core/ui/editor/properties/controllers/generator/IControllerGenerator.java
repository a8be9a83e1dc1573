// Stand-in for the host studio's IControllerGenerator (org.talend.designer.core.ui.editor.properties.controllers.generator).
package org.talend.designer.core.ui.editor.properties.controllers.generator;

public interface IControllerGenerator {
}
