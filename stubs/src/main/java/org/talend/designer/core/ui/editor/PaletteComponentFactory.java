// Stand-in for the host studio's PaletteComponentFactory (org.talend.designer.core.ui.editor).
package org.talend.designer.core.ui.editor;

public abstract class PaletteComponentFactory {
}
