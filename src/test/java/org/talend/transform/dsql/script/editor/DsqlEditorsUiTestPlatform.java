package org.talend.transform.dsql.script.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonActivator;
import org.talend.transform.dsql.script.editor.paramexprs.DsqlScriptParamExprPreferencesInitializer;
import org.talend.transform.dsql.script.editor.preferences.DsqlScriptEditorPreferencesInitializer;
import org.talend.transform.dsql.viewer.DsqlViewerActivator;
import org.talend.transform.dsql.viewer.annotations.DsqlAnnotationPreferenceInitializer;

/**
 * What the workbench gives the DSQL editors when the tests run them without it, beside the display,
 * registry and workbench preferences of UiTestSupport: the text editors' plug-in, the plug-ins'
 * activators with their preferences in memory, and the preference defaults their initializers set.
 */
public class DsqlEditorsUiTestPlatform {

    private static boolean started;

    public static synchronized Display start() {
        Display display = UiTestSupport.display();
        if (!started) {
            started = true;
            UiTestSupport.registry();
            new EditorsPlugin();
            new DsqlEditorCommonActivator();
            new DsqlViewerActivator() {
                final PreferenceStore store = new PreferenceStore();

                @Override
                public IPreferenceStore getPreferenceStore() {
                    return store;
                }
            };
            new DsqlScriptEditorActivator() {
                final PreferenceStore store = new PreferenceStore();

                @Override
                public IPreferenceStore getPreferenceStore() {
                    return store;
                }
            };
            new DsqlAnnotationPreferenceInitializer().initializeDefaultPreferences();
            new DsqlScriptEditorPreferencesInitializer().initializeDefaultPreferences();
            new DsqlScriptParamExprPreferencesInitializer().initializeDefaultPreferences();
        }
        return display;
    }

    /** Runs the event loop until the condition holds, at most 10 seconds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        return true;
    }
}
