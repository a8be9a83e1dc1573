/*
 * Tests the controller behind the DSQL script property of a job component, and the model helpers
 * it relies on. Helpers build a job whose default context holds the String variable host, and a
 * component whose DSQL_SCRIPT parameter holds a script. A third helper starts the DSQL editor test
 * platform and the view plug-in, then obtains the controller through
 * TransformDsqlMemoControllerProvider from a stubbed property section. The UI tests open a shell,
 * drive the controller on that parameter and dispose the shell in finally. Other tests check that
 * DsqlControllerUtil.initModel reads an awkward sample path, that DsqlModelCache reparses
 * returning text, and that migration renames duplicated parameterized expressions.
 */
package org.talend.transform.views.dsql.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.talend.core.model.process.Element;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.script.editor.DsqlEditorsUiTestPlatform;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.views.TransformViewPlugin;

/** The DSQL script property editor of a job component (SWT). */
class DsqlScriptEditorControllerTest {

    /** A job whose default context holds the String variable host = example.org. */
    static AbstractMultiPageTalendEditor job(CommandStack stack) {
        // The type "id_String" is what the edit test expects to be written as type = 'String', and
        // "example.org" is the value expected in the test-run script.
        IContextParameter host = UiTestSupport.stub(IContextParameter.class,
                Map.of("getName", "host", "getType", "id_String", "getValue", "example.org"));
        // The same context is both the only listed context and the default one.
        IContext context = UiTestSupport.stub(IContext.class, Map.of("getName", "Default",
                "getContextParameterList", List.of(host), "getContextParameter", host));
        IContextManager contexts = UiTestSupport.stub(IContextManager.class,
                Map.of("getListContext", List.of(context), "getDefaultContext", context));
        IProcess2 process = UiTestSupport.stub(IProcess2.class, Map.of("getContextManager", contexts));
        // Only the process and command stack are overridden; the edit test expects the
        // controller's changes on this stack and undoes them there.
        return new AbstractMultiPageTalendEditor() {
            @Override
            public IProcess2 getProcess() {
                return process;
            }

            @Override
            public CommandStack getCommandStack() {
                return stack;
            }
        };
    }

    /** The script parameter of a job component, holding the text. */
    static ElementParameter script(String text) {
        // The element's name is fixed, and the parameter is added back to it, so the element the
        // section stub returns holds the script.
        Element component = new Element() {
            @Override
            public String getElementName() {
                return "tDSQLComponent_1";
            }
        };
        ElementParameter script = new ElementParameter(component);
        script.setName("DSQL_SCRIPT");
        script.setValue(text);
        component.addElementParameter(script);
        return script;
    }

    /** The controller of the script's property section in the job, its control made and its content checked. */
    static DsqlScriptEditorController controller(Shell shell, ElementParameter script, CommandStack stack)
            throws Exception {
        // Both the editor test platform and the view plug-in, the latter with an empty stubbed
        // bundle context, are started before any controller is built.
        DsqlEditorsUiTestPlatform.start();
        new TransformViewPlugin().start(UiTestSupport.stub(BundleContext.class, Map.of()));
        // The section stub gives the component, the job editor, the shell as parent composite and
        // an empty map of current controls.
        Map<String, Object> section = new HashMap<>(Map.of("getElement", script.getElement(), "getPart", job(stack),
                "getComposite", shell, "getHashCurControls", new HashMap<String, Object>()));
        DsqlScriptEditorController controller = (DsqlScriptEditorController) new TransformDsqlMemoControllerProvider()
                .generateDsqlMemoController(UiTestSupport.stub(IDynamicProperty.class, section));
        controller.createControl(shell, script, 1, 1, 0, null);
        // The assertion requires the editor's content updater to become free, so every test
        // continues only after the script content has been processed.
        assertTrue(DsqlEditorsUiTestPlatform.waitFor(() -> controller.getEditor().getDsqlContentUpdater().isFree()));
        return controller;
    }

    @Test
    void validatesAScriptThatUsesAContextVariableAndWritesItsAnnotation() throws Exception {
        Shell shell = UiTestSupport.shell();
        try {
            ElementParameter script = script("{ server = getContextVariable('host') }");
            CommandStack stack = new CommandStack();
            DsqlScriptEditorController controller = controller(shell, script, stack);
            DsqlScriptEditor editor = controller.getEditor();
            IAnnotationModel annotations = editor.getAnnotations().getAnnotationModel();
            // With getContextVariable a known function, the annotation model holds no annotation
            // at all.
            assertFalse(annotations.getAnnotationIterator().hasNext(), "the function is known: no error");

            // an edit goes to the job's command stack and writes the parameter with the variable's annotation
            editor.getDsqlMapOperations().modifyFragment(editor.getEditedMapElem(), 1, 0, " port = 80,");
            // The stored script refers to the variable through the text " + context.host + ",
            // while the test-run script carries the default context's value example.org.
            String written = (String) script.getValue();
            assertTrue(written.contains("@contextVariable( name = 'host', value = '\" + context.host + \"', type = 'String' )"),
                    written);
            assertTrue(written.contains("{ port = 80, server = getContextVariable('host') }"), written);
            assertTrue(controller.getScriptForTestRun()
                    .contains("@contextVariable( name = 'host', value = 'example.org', type = 'String' )"));
            // Undoing on the job's stack brings back the exact original text, which shows the edit
            // went through that stack.
            stack.undo();
            assertEquals("{ server = getContextVariable('host') }", script.getValue());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void readsBackASampleFilePathHoldingParenthesesAndCommas() {
        // The path holds parentheses and commas, which are also the characters that delimit
        // annotation arguments.
        String path = "/data/samples (old), 2024/orders.json";
        DsqlControllerModel model = new DsqlControllerModel();
        DsqlControllerUtil.initModel(model, "/* INPUT INFO ANNOTATIONS BEGIN */\n@inputInfo( name = 'orders', sample = '"
                + path + "' )\n/* INPUT INFO ANNOTATIONS END */\n{ total = 1 }");
        assertEquals("orders", model.getInputName());
        // The expected path is passed through toOSPath, the same conversion the model is compared
        // against, so the test does not depend on the separator.
        assertEquals(DsqlControllerUtil.toOSPath(path), model.getInputSampleFilePath());
    }

    @Test
    void parsesAParameterizedExpressionAgainWhenItsTextComesBack() {
        DSQLMap map = new DSQLMap();
        DSQLParamExprDefinition total = new DSQLParamExprDefinition("total");
        total.setContent("1");
        map.addParameterizedExprDefinition(total);
        // The content changes from "1" to "2" and back to "1", and a node is requested after each
        // of the first two; the last request must give the node for "1", not the one parsed for
        // "2".
        DsqlModelCache cache = new DsqlModelCache(map);
        cache.getParamExprContentNode("total");
        total.setContent("2");
        cache.getParamExprContentNode("total");
        total.setContent("1");
        assertEquals("1", cache.getParamExprContentNode("total").getDslContent().getContent());
    }

    @Test
    void migratesTwoParameterizedExpressionsOfOneNameUnderTwoNames() throws Exception {
        Shell shell = UiTestSupport.shell();
        try {
            // Two WITH definitions share the name total and differ only in their parameter, a and
            // b.
            ElementParameter script = script("WITH total(a) = a, WITH total(b) = b SELECT { x = total(1) }");
            DsqlScriptEditorController controller = controller(shell, script, new CommandStack());

            controller.migrateUnsupportedParamExprDefinitions();
            String written = (String) script.getValue();
            // After migration the first definition keeps total and the second is renamed total2.
            assertTrue(written.contains("WITH total(a) =") && written.contains("WITH total2(b) ="), written);
        } finally {
            shell.dispose();
        }
    }
}
