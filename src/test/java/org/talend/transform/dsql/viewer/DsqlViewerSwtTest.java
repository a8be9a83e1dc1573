/*
 * Checks in a real SWT shell that a DSQL script given to a document viewer reaches its text widget
 * with one colour per kind of token. Each test opens a fresh shell on the default display and
 * disposes it afterwards. A test builds a DsqlScript with a lexer and a viewer with a
 * configuration and a style provider, gives the viewer the script as input and then sets the text.
 * It then pumps the display's events and reads the widget's style ranges. The second test uses the
 * big-document viewer with block tokens, scrolls to a far line and waits up to five seconds for
 * that line to be coloured.
 */
package org.talend.transform.dsql.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.transform.doc.viewer.BigDocViewer;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.BigDocViewerPresentationDamager;
import org.talend.transform.doc.viewer.BigDocViewerPresentationRepairer;
import org.talend.transform.doc.viewer.BlockDocTokens;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.viewer.lexer.DsqlLexerImpl;
import org.talend.transform.dsql.viewer.lexer.DsqlLexerTokenInfoProvider;
import org.talend.transform.dsql.viewer.styles.DsqlViewerStyleProvider;

/** SWT: runs under a display (xvfb-run on a machine without one). */
class DsqlViewerSwtTest {

    /**
     * Shared default display; only the shell is disposed after each test, never the display.
     */
    private Display display;

    private Shell shell;

    /**
     * A new shell for each test, with a fill layout so the viewer's control takes the whole area.
     */
    @BeforeEach
    void openShell() {
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
    }

    @AfterEach
    void closeShell() {
        // Disposing the shell also disposes its child widgets, including the viewer's text widget.
        shell.dispose();
    }

    @Test
    void dsqlViewerColoursTheTokensOfAScript() {
        DsqlScript script = new DsqlScript();
        // The lexer treats "concat" as a function name in any letter case, and no name as a
        // parameterized expression.
        script.setLexer(new DsqlLexerImpl(new DsqlLexerTokenInfoProvider() {

            @Override
            public boolean isFunction(String image) {
                return image.equalsIgnoreCase("concat");
            }

            @Override
            public boolean isParamExpr(String image) {
                return false;
            }
        }));
        // The same style provider instance goes to both the configuration and the viewer, so
        // colouring and styles come from one source.
        DocViewer viewer = new DocViewer();
        DsqlViewerStyleProvider styleProvider = new DsqlViewerStyleProvider();
        viewer.setConfiguration(new DefaultDocSourceViewerConfiguration(styleProvider));
        viewer.setStyleProvider(styleProvider);
        viewer.createControl(shell, SWT.BORDER);
        viewer.setInput(script);
        String text = "SELECT concat(c.name, 'x') AS label FROM customers AS c";
        // The text is set only after the viewer has the script as input, and the widget is
        // expected to show it, so the change reaches the viewer through the script.
        script.setScript(text);
        shell.open();
        // Runs queued events until none is left, never sleeping, so the painting and colouring
        // queued by the steps above happen before the assertions.
        while (display.readAndDispatch()) {
            // let the viewer paint
        }

        StyledText widget = viewer.getViewer().getTextWidget();
        assertEquals(text, widget.getText());
        // Expected colours: dark red for keywords ("SELECT" at offset 0, "FROM" later), dark green
        // for the function name, dark blue for the path "c.name" and dark yellow for the string
        // literal.
        assertEquals(display.getSystemColor(SWT.COLOR_DARK_RED), widget.getStyleRangeAtOffset(0).foreground);
        assertEquals(display.getSystemColor(SWT.COLOR_DARK_GREEN),
                widget.getStyleRangeAtOffset(text.indexOf("concat")).foreground);
        assertEquals(display.getSystemColor(SWT.COLOR_DARK_BLUE),
                widget.getStyleRangeAtOffset(text.indexOf("c.name")).foreground);
        assertEquals(display.getSystemColor(SWT.COLOR_DARK_YELLOW),
                widget.getStyleRangeAtOffset(text.indexOf("'x'")).foreground);
        assertEquals(display.getSystemColor(SWT.COLOR_DARK_RED),
                widget.getStyleRangeAtOffset(text.indexOf("FROM")).foreground);
    }

    @Test
    void bigDocViewerShowsALargeScriptColouredWhereItIsScrolledTo() {
        StringBuilder text = new StringBuilder();
        // 20000 lines of the form "SELECT name<i> FROM in" plus a newline, so i = 15000 gives the
        // line "SELECT name15000 FROM in".
        for (int i = 0; i < 20000; i++) {
            text.append("SELECT name").append(i).append(" FROM in\n");
        }
        // The script keeps its tokens in a BlockDocTokens, and the lexer gets a null token-info
        // provider; the lines hold only keywords and plain names.
        DsqlScript script = new DsqlScript(new BlockDocTokens());
        script.setLexer(new DsqlLexerImpl(null));
        BigDocViewer viewer = new BigDocViewer();
        DsqlViewerStyleProvider styleProvider = new DsqlViewerStyleProvider();
        // The configuration's default damager and repairer are replaced by the big-document ones,
        // and the repairer is built with the configuration's own style provider.
        viewer.setConfiguration(new DefaultDocSourceViewerConfiguration(styleProvider) {

            @Override
            protected IPresentationDamager getDefaultPresentationDamager() {
                return new BigDocViewerPresentationDamager();
            }

            @Override
            protected IPresentationRepairer getDefaultPresentationRepairer() {
                return new BigDocViewerPresentationRepairer(getStyleProvider());
            }
        });
        viewer.setStyleProvider(styleProvider);
        // Read-only, and unlike the first test the input is set before the control is created.
        viewer.setEditable(false);
        viewer.setInput(script);
        viewer.createControl(shell, SWT.V_SCROLL);
        script.setScript(text.toString());
        shell.setSize(400, 300);
        shell.open();
        // Top line index 15000 is zero-based, so the widget shows the line built with i = 15000 at
        // the top.
        viewer.getViewer().setTopIndex(15000);
        // Deadline for the wait loop: the test gives up after 5000 ms if the target line is still
        // uncoloured.
        long end = System.currentTimeMillis() + 5000;
        StyledText widget = viewer.getViewer().getTextWidget();
        int offset = widget.getOffsetAtLine(15000);
        // the viewer colours the lines scrolled to a moment after the scroll
        while (!isKeyword(widget.getStyleRangeAtOffset(offset)) && System.currentTimeMillis() < end) {
            // When the queue is empty, an empty 20 ms timer is queued so that sleep wakes up again
            // and the loop rechecks the colour and the deadline.
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> {
                });
                display.sleep();
            }
        }

        // 20000 text lines plus the empty line after the last newline.
        assertEquals(20001, widget.getLineCount());
        assertEquals("SELECT name15000 FROM in", widget.getLine(widget.getTopIndex()));
        assertEquals(display.getSystemColor(SWT.COLOR_DARK_RED), widget.getStyleRangeAtOffset(offset).foreground);
        viewer.dispose();
    }

    /**
     * A null range, meaning an uncoloured offset, counts as not a keyword, so the wait loop keeps
     * going until the colour appears.
     */
    private boolean isKeyword(StyleRange range) {
        return range != null && display.getSystemColor(SWT.COLOR_DARK_RED).equals(range.foreground);
    }
}
