/*
 * Shows a resizable dialog with only an OK button. Its area holds a vertical SashForm with two
 * read-only doc viewers: the result text on top and the execution status below, sized 2:1. Each
 * viewer gets its own style provider, which paints every token in one theme foreground colour over
 * the default background. Each also gets a line-numbered ruler whose colours come from the same
 * theme service. The constructor only keeps the two strings, and they are displayed when JFace
 * calls createDialogArea while building the dialog.
 */
package org.talend.transform.dsql.script.editor.utils;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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

/**
 * Dialog which shows test run execution result. It contains two {@code org.talend.transform.doc.viewer.DocViewer}.
 * The first {@code org.talend.transform.doc.viewer.DocViewer} shows test run result. The second
 * {@code org.talend.transform.doc.viewer.DocViewer} shows the execution status.
 */
public class TestRunResultDialog extends Dialog {

  private String result;

  private String executionStatus;

  public TestRunResultDialog(Shell parentShell, String result, String executionStatus) {
    super(parentShell);

    this.result = result;
    this.executionStatus = executionStatus;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // The superclass composite carries the dialog's standard margins and a grid layout, which is
    // why the sash gets GridData.
    Composite container = (Composite) super.createDialogArea(parent);

    SashForm sashForm = new SashForm(container, SWT.VERTICAL);
    sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

    // SashForm lays out its children in creation order, so the result viewer sits on top and the
    // status viewer below it.
    createDocViewer(sashForm, this.result);
    createDocViewer(sashForm, this.executionStatus);

    // The weights must be set after both children exist, because their count has to match the
    // number of children. With 2 and 1 the result gets two thirds of the height, for example 200
    // of 300 pixels.
    sashForm.setWeights(new int[] { 2, 1 });
    
    return container;
  }

  /**
   * Builds one viewer. The same style provider instance goes to both the source configuration and
   * the viewer, so the two agree on colours. Configuration, ruler and style are set before
   * createControl, and the input is set last.
   */
  protected void createDocViewer(Composite parent, String content) {

    DocViewer docViewer = new DocViewer();
    DocStyleProvider styleProvider = new TestRunDocStyleProvider();
    DocSourceViewerConfiguration sourceViewerConfig = new DefaultDocSourceViewerConfiguration(styleProvider);
    docViewer.setConfiguration(sourceViewerConfig);

    VerticalRulerConfigurer verticalRulerConfigurer = new TestRunVerticalRulerConfigurer(true);
    docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);

    docViewer.setStyleProvider(styleProvider);

    // Read-only, because the dialog only displays output.
    docViewer.setEditable(false);

    // Scroll bars in both directions keep long or numerous lines reachable inside a small pane.
    int viewerStyle = SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;
    Control viewerCtrl = docViewer.createControl(parent, viewerStyle);
    viewerCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));

    DocContent docContent = new DocContent();
    // The default lexer still splits the text into tokens, but TestRunDocStyleProvider gives every
    // token the same colours.
    docContent.setLexer(new DefaultDocLexer());
    
    docContent.set(content);
    docViewer.setInput(docContent);
  }

  @Override
  protected boolean isResizable() {
    // Allows the user to enlarge the dialog to read long output.
    return true;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // OK is the only button and is the default button, so pressing Enter closes the dialog.
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
  }

  /**
   * Style provider that ignores token kinds: all text uses the theme's result foreground on the
   * default background.
   */
  private static class TestRunDocStyleProvider extends DefaultDocStyleProvider {

    /**
     * {@code Color} key of result foreground color
     */
    public static final String RESULT_FOREGROUND_KEY = "org.talend.transform.dsql.script.editor.testrun.result.foreground";

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getDefaultForegroundColor() {
      // Looked up on every call, and no fallback colour id is passed, unlike the two-argument
      // overload in DsqlScriptEditorUtils.
      return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.script.editor", RESULT_FOREGROUND_KEY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getForegroundColor(DocToken token) {
      // The token is ignored, so the result and status texts each render in a single colour.
      return getDefaultForegroundColor();
    }
    
    @Override
    public Color getBackgroundColor(DocToken token) {
      return getDefaultBackgroundColor();
    }
    
  }

  /**
   * Ruler configurer that replaces the base class colours with two theme keys specific to test
   * runs; the dialog creates it with line numbers shown.
   */
  private static class TestRunVerticalRulerConfigurer extends DefaultVerticalRulerConfigurer {
    /**
     * {@code Color} key of the ruler foreground color.
     */
    public static final String RULER_FOREGROUND_KEY = "org.talend.transform.dsql.script.editor.testrun.ruler.foreground";

    /**
     * {@code Color} key of the ruler background color.
     */
    public static final String RULER_BACKGROUND_KEY = "org.talend.transform.dsql.script.editor.testrun.ruler.background";

    public TestRunVerticalRulerConfigurer(boolean lineNumberDisplay) {
      super(lineNumberDisplay);
    }

    @Override
    protected void applyForegroundColor(LineNumberRulerColumn lineRulerColumn) {
      // Called by the base configurer for the line number column; it takes its colour from the
      // theme instead of the default.
      lineRulerColumn.setForeground(getRulerForegroundColor());
    }

    @Override
    protected void applyBackgroundColor(LineNumberRulerColumn lineRulerColumn) {
      lineRulerColumn.setBackground(getRulerBackgroundColor());
    }

    /**
     * Provides the foreground color for the ruler.
     *
     * @return the foreground color for the ruler
     */
    protected Color getRulerForegroundColor() {
      return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.script.editor", RULER_FOREGROUND_KEY);
    }

    /**
     * Provides the background color for the ruler.
     *
     * @return the background color for the ruler
     */
    protected Color getRulerBackgroundColor() {
      // Looked up on each call, with no fallback colour id passed to the theme service.
      return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.script.editor", RULER_BACKGROUND_KEY);
    }

  }

}
