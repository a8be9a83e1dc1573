/*
 * Runs the script editor's debug view in an SWT shell, with a JSON sample file written into a
 * temporary directory. SampleView replaces the file dialog: it builds the map from the given
 * script and sample, and reads the sample as input. The first check opens an incomplete script and
 * waits for an error annotation. The second runs the test run on a record script, closes the
 * result dialog from a timer and checks the JSON shown.
 */
package org.talend.transform.dsql.script.editor.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.script.editor.DsqlEditorsUiTestPlatform;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotations;

/** The script editor of its debug view: an error shown on the script, a test run on a JSON sample (SWT). */
class DsqlScriptEditorViewTest {

    /**
     * JUnit creates this directory for each test, and it holds the sample in.json.
     */
    @TempDir
    Path dir;

    /** The debug view opened on a script, with a sample chosen (the view asks for it in a file dialog). */
    static class SampleView extends DsqlScriptEditorDebugView {

        final String script;

        final Path sample;

        SampleView(String script, Path sample) {
            this.script = script;
            this.sample = sample;
        }

        /**
         * The script of the view replaces the empty script that the view would start with, and the
         * sample file then updates the map.
         */
        @Override
        protected DSQLMap initDsqlMap(String emptyScript) {
            return updateDSQLMap(super.initDsqlMap(script), sample.toFile());
        }

        @Override
        protected String getInputContent() {
            // A sample that cannot be read gives null as input content instead of an exception.
            try {
                return Files.readString(sample);
            } catch (Exception e) {
                return null;
            }
        }
    }

    static DsqlScriptEditor open(Shell shell, SampleView view) throws InterruptedException {
        view.createPartControl(shell);
        DsqlScriptEditor editor = view.getEditor();
        // The editor is returned only once its content updater is free. Within 10 seconds the wait
        // must succeed, or the assertion fails.
        assertTrue(DsqlEditorsUiTestPlatform.waitFor(() -> editor.getDsqlContentUpdater().isFree()));
        return editor;
    }

    @Test
    void showsAnErrorAndTestRunsTheScriptOnAJsonSample() throws Exception {
        Display display = DsqlEditorsUiTestPlatform.start();
        new DsqlScriptEditorViewActivator();
        Path sample = dir.resolve("in.json");
        Files.writeString(sample, "{\"id\": \"A1\", \"qty\": 2}");
        Shell shell = UiTestSupport.shell();
        try {
            // The script stops after "+", so its parse fails and the first annotation is of the
            // DSQL expression error type.
            DsqlScriptEditor editor = open(shell, new SampleView("in.qty * (2 +", sample));
            IAnnotationModel annotations = editor.getAnnotations().getAnnotationModel();
            assertTrue(DsqlEditorsUiTestPlatform.waitFor(() -> annotations.getAnnotationIterator().hasNext()));
            assertEquals(DsqlExprAnnotations.DSQL_EXPR_ERROR, annotations.getAnnotationIterator().next().getType());

            SampleView view = new SampleView("{ ref = in.id, twice = in.qty * 2 }", sample);
            open(shell, view);
            List<String> shown = new ArrayList<>();
            // After 200 ms, the timer checks every 100 ms for an active shell titled "Test Run
            // Result". When it finds one, it copies the shell's styled texts and closes it, so the
            // test does not stay on the dialog.
            display.timerExec(200, new Runnable() {
                @Override
                public void run() {
                    Shell dialog = display.getActiveShell();
                    if (dialog == null || !"Test Run Result".equals(dialog.getText())) {
                        display.timerExec(100, this);
                        return;
                    }
                    collectTexts(dialog, shown);
                    dialog.close();
                }
            });
            view.testRun();
            // With id "A1" and qty 2, the script gives ref "A1" and twice 2 * 2 = 4. Whitespace is
            // removed so that the layout of the shown JSON does not matter.
            assertEquals("{\"ref\":\"A1\",\"twice\":4}", shown.get(0).replaceAll("\\s", ""));
        } finally {
            shell.dispose();
        }
    }

    /**
     * The walk goes depth first in child order and collects only StyledText contents. shown.get(0)
     * is the first styled text found in the dialog.
     */
    static void collectTexts(Composite parent, List<String> texts) {
        for (Control child : parent.getChildren()) {
            if (child instanceof StyledText) {
                texts.add(((StyledText) child).getText());
            } else if (child instanceof Composite) {
                collectTexts((Composite) child, texts);
            }
        }
    }
}
