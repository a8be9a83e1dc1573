/*
 * Fragment viewer style provider that adds a muted mode and a font chosen by fragment type. When
 * muted, every token takes the gray default foreground instead of its type color. Virtual
 * fragments get their own italic monospace font; model fragments keep the inherited font.
 */
package org.talend.transform.dsql.map.editor.fragments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlViewerStyleProvider;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;

public class FragmentEditorStyleProvider extends DsqlViewerStyleProvider {

    /**
     * Static because it is only a font description; each call of createDefaultFont builds a new
     * Font from it.
     */
    private static final FontData FRAGMENT_EDITOR_FONT_DATA = new FontData("consolas", 10, SWT.ITALIC); //$NON-NLS-1$

    private FragmentType fragmentType;

    /**
     * Set by FragmentEditor from its fragment editability rules, and left false when nothing is
     * selected.
     */
    private boolean disabled;

    public FragmentEditorStyleProvider(FragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public Color getForegroundColor(DocToken token) {
        // Muted mode drops per-type coloring, so keywords and names all use the gray from
        // DsqlViewerStyleProvider.
        return disabled ? getDefaultForegroundColor() : getForegroundColor(token.getType());
    }

    @Override
    protected Font createDefaultFont() {
        if (fragmentType.isVirtual()) {
            // virtual fragments use Consolas 10 italic
            return new Font(Display.getCurrent(), FRAGMENT_EDITOR_FONT_DATA);
        } else {
            return super.createDefaultFont();
        }
    }
}
