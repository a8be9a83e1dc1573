/*
 * Adds one key binding to the script view's document viewer that opens and runs the test run for
 * the map editor shown in the view. The base configurer supplies the viewer handling; configure
 * registers an action under KEY_OPEN_TESTRUN.
 */
package org.talend.transform.dsql.map.editor.view.script;

import org.eclipse.jface.action.Action;
import org.talend.transform.doc.viewer.DefaultDocViewerKeyBindingsConfigurer;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.testrun.context.TestRunContext;

/**
 * Contribute key-bindings to {@link DocViewer}.
 **/
@SuppressWarnings("restriction")
public class DsqlScriptViewerKeyBindingsConfigurer extends DefaultDocViewerKeyBindingsConfigurer {

    /**
     * Key code that configure registers and that run checks for being active.
     */
    public static final int KEY_OPEN_TESTRUN = 262228;

    protected DsqlScriptView scriptView;

    public DsqlScriptViewerKeyBindingsConfigurer(DocViewer viewer, DsqlScriptView scriptView) {
        super(viewer);
        this.scriptView = scriptView;
    }

    @Override
    public void configure() {
        // KEY_OPEN_TESTRUN
        setKeyBinding(KEY_OPEN_TESTRUN, new Action() {
            @Override
            public void run() {
                // Does nothing while the binding is inactive or while the view has no map editor
                // attached.
                if(isKeyBindingActive(KEY_OPEN_TESTRUN) && null != scriptView.getDsqlMapEditorPart()) {
                    TestRunContext testRunContext = DsqlMapEditorUtils.getTestRunContext(scriptView.getDsqlMapEditorPart());
                    // A map editor without a test run context is ignored.
                    if(testRunContext != null){
                        testRunContext.openAndExecute();
                    }
                }
            }
        });
    }

}
