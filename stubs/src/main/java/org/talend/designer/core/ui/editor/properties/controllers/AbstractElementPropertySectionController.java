// Stand-in for the host studio's AbstractElementPropertySectionController (org.talend.designer.core.ui.editor.properties.controllers).
package org.talend.designer.core.ui.editor.properties.controllers;

public abstract class AbstractElementPropertySectionController {
}
