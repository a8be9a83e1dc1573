// Stand-in for the host studio's SelectAllTextControlCreator (org.talend.designer.core.ui.editor.properties.controllers.creator).
package org.talend.designer.core.ui.editor.properties.controllers.creator;

public class SelectAllTextControlCreator {
}
