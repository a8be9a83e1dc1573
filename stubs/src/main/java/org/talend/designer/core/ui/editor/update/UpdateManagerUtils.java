// Stand-in for the host studio's UpdateManagerUtils (org.talend.designer.core.ui.editor.update).
package org.talend.designer.core.ui.editor.update;

public class UpdateManagerUtils {
}
