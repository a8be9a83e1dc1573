/*
 * Shows a given text read-only in a resizable dialog whose only button is OK. The dialog area
 * holds a doc viewer with a vertical ruler that shows line numbers. The default lexer tokenizes
 * the text, but the style provider paints every token with one theme foreground color and the
 * default background. The ruler's foreground and background come from two other theme keys, all
 * looked up under the views plugin id.
 */
package org.talend.transform.views.dsql.controller.debug;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DefaultDocStyleProvider;
import org.talend.transform.doc.viewer.DefaultVerticalRulerConfigurer;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;

public class DebugDialog extends Dialog {

    /**
     * The text to display; it is set at construction and read only when the dialog area is built.
     */
    private String content;

    public DebugDialog (Shell parentShell, String content) {
        super(parentShell);
        this.content = content;
    }

    @Override
    protected Control createDialogArea (Composite parent) {
        // JFace gives the base dialog area a grid layout, so the viewer control below is sized
        // through GridData.
        Composite composite = (Composite) super.createDialogArea(parent);
        createDocViewer(composite, this.content);
        return composite;
    }

    protected void createDocViewer (Composite parent, String content) {
        DocViewer docViewer = new DocViewer();

        // The same style provider instance goes both into the source viewer configuration and
        // directly onto the viewer, so token colors and default colors come from one source.
        DocStyleProvider styleProvider = new DebugDialogDocStyleProvider();
        DocSourceViewerConfiguration sourceViewerConfig = new DefaultDocSourceViewerConfiguration(styleProvider);

        docViewer.setConfiguration(sourceViewerConfig);

        VerticalRulerConfigurer verticalRulerConfigurer = new DebugDialogVerticalRulerConfigurer(true);
        docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);
        docViewer.setStyleProvider(styleProvider);
        // Configuration, ruler configurer and style provider are all set before createControl
        // builds the widgets, and the input is set only after the control exists.
        docViewer.setEditable(false);

        Control viewerCtrl = docViewer.createControl(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // The viewer fills and grabs space in both directions, so the text area grows and shrinks
        // with the resizable dialog.
        viewerCtrl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        DocContent docContent = new DocContent();
        // The lexer splits the text into tokens, but the style provider below ignores each token's
        // kind, so the text renders in a single color.
        docContent.setLexer(new DefaultDocLexer());
        docContent.set(content);

        docViewer.setInput(docContent);
    }

    @Override
    protected boolean isResizable () {
        return true;
    }

    @Override
    protected void createButtonsForButtonBar (Composite parent) {
        // Only OK is created, as the default button, so Enter closes the dialog and there is no
        // Cancel.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    /**
     * Ignores the token passed in, so every token gets the themed debug foreground and the
     * inherited default background.
     */
    private static class DebugDialogDocStyleProvider extends DefaultDocStyleProvider {

        public static final String DEBUG_DIALOG_FOREGROUND_KEY = "org.talend.transform.views.dsql.controller.debug.dialog.foreground"; //$NON-NLS-1$

        @Override
        public Color getDefaultForegroundColor () {
            return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.views", DEBUG_DIALOG_FOREGROUND_KEY); //$NON-NLS-1$
        }

        @Override
        public Color getForegroundColor (DocToken token) {
            return getDefaultForegroundColor();
        }

        @Override
        public Color getBackgroundColor (DocToken token) {
            return getDefaultBackgroundColor();
        }

    }

    /**
     * Line numbers are switched on by the dialog. Each apply call looks its color up again from
     * the theme service, so a theme change is picked up the next time a color is applied.
     */
    private static class DebugDialogVerticalRulerConfigurer extends DefaultVerticalRulerConfigurer {

        public static final String RULER_FOREGROUND_KEY = "org.talend.transform.views.dsql.controller.debug.dialog.ruler.foreground"; //$NON-NLS-1$
        public static final String RULER_BACKGROUND_KEY = "org.talend.transform.views.dsql.controller.debug.dialog.ruler.background"; //$NON-NLS-1$

        public DebugDialogVerticalRulerConfigurer (boolean showLineNumbers) {
            super(showLineNumbers);
        }

        @Override
        protected void applyForegroundColor (LineNumberRulerColumn lineNumberRulerColumn) {
            lineNumberRulerColumn.setForeground(getRulerForegroundColor());
        }

        @Override
        protected void applyBackgroundColor (LineNumberRulerColumn lineNumberRulerColumn) {
            lineNumberRulerColumn.setBackground(getRulerBackgroundColor());
        }

        protected Color getRulerForegroundColor () {
            return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.views", RULER_FOREGROUND_KEY); //$NON-NLS-1$
        }

        protected Color getRulerBackgroundColor () {
            return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.views", RULER_BACKGROUND_KEY); //$NON-NLS-1$
        }

    }

}
