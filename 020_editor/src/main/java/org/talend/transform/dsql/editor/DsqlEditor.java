/*
 * Builds a DSQL editing widget: init creates a script with its lexer and the annotations, then
 * createControl puts a bordered, scrollable DocViewer in a one-column grid composite and gives it
 * the script as input. init must run before createControl, because createDsqlViewer hands the
 * annotations field to the ruler and createControl sets dsqlScript as the viewer input.
 */
package org.talend.transform.dsql.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.dsql.editor.annotations.DsqlEditorAnnotations;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.viewer.annotations.DsqlAnnotations;
import org.talend.transform.dsql.viewer.lexer.DsqlLexerImpl;
import org.talend.transform.dsql.viewer.lexer.DsqlLexerTokenInfoProvider;
import org.talend.transform.dsql.viewer.ruler.DsqlExprVerticalRulerConfigurer;
import org.talend.transform.dsql.viewer.styles.DsqlViewerStyleProvider;

/**
 * A simple DSQL editor.
 */
public class DsqlEditor {

    private Composite mainCompo;

    private DocViewer dsqlViewer;

    private DsqlScript dsqlScript;

    private DsqlAnnotations annotations;

    public void init() {
        // The script is created before the annotations because the annotations read their content
        // back through getDsqlScript.
        this.dsqlScript = this.createDsqlScript();
        this.annotations = new DsqlEditorAnnotations(this);
    }

    public Control createControl(Composite parent) {
        mainCompo = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        mainCompo.setLayout(layout);

        // The viewer sits inside mainCompo, so getControl returns the composite rather than the
        // viewer's own control, and FILL_BOTH lets the viewer take all the space of the one-column
        // grid.
        dsqlViewer = createDsqlViewer(mainCompo);
        dsqlViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

        dsqlViewer.setInput(dsqlScript);

        return mainCompo;
    }

    /**
     * Token info provider for the lexer; recognizes no parameter expressions
     * and no functions.
     */
    protected DsqlLexerTokenInfoProvider getTokenInfoProvider() {
        // Both checks return false, so the lexer built in createDsqlScript treats no token as a
        // parameter expression or a function unless a subclass overrides this method.
        return new DsqlLexerTokenInfoProvider() {

            @Override
            public boolean isParamExpr(String image) {
                return false;
            }

            @Override
            public boolean isFunction(String image) {
                return false;
            }

        };
    }

    protected DsqlScript createDsqlScript() {
        DsqlScript dsqlScript = new DsqlScript();

        // Each script gets its own lexer, built from whatever getTokenInfoProvider returns.
        dsqlScript.setLexer(new DsqlLexerImpl(getTokenInfoProvider()));

        return dsqlScript;
    }

    protected DocViewer createDsqlViewer(Composite parent) {

        DocViewer docViewer = new DocViewer();
        // One style provider instance goes to both the source viewer configuration and the viewer,
        // so both use the same styles.
        DsqlViewerStyleProvider styleProvider = new DsqlViewerStyleProvider();

        // Doc viewer configuration
        DocSourceViewerConfiguration sourceViewerConfiguration = new DefaultDocSourceViewerConfiguration(styleProvider);
        docViewer.setConfiguration(sourceViewerConfiguration);

        // The ruler uses the annotations created in init, so init must have run before this method
        // is called.
        VerticalRulerConfigurer verticalRulerConfigurer = new DsqlExprVerticalRulerConfigurer(annotations, true);

        docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);

        // Style viewer provider.
        docViewer.setStyleProvider(styleProvider);

        docViewer.createControl(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        return docViewer;
    }

    public DsqlScript getDsqlScript() {
        return dsqlScript;
    }

    public Control getControl() {
        return this.mainCompo;
    }

    public void setFocus() {
        // This needs createControl to have run first, because dsqlViewer is only assigned there.
        this.dsqlViewer.setFocus();
    }

    public void dispose() {
        // This disposes the annotations created in init.
        this.annotations.dispose();
    }

}
