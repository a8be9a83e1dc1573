package org.talend.transform.testrun;

import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.talend.transform.common.ui.keybinding.KeyBindings;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.multi.MultiDocViewerListener;
import org.talend.transform.testrun.context.TestRunContext;
import org.talend.transform.testrun.view.TestRunView;

/**
 * Gives each doc viewer exactly one KeyBindings holding the open-test-run shortcut, and disposes
 * it when the viewer is removed.
 */
public class TestRunKeyBindingsConfigurer implements MultiDocViewerListener {

    /**
     * Ctrl+T, built as the SWT modifier mask combined with the character code.
     */
    public static final int KEY_OPEN_TESTRUN = SWT.CTRL | 'T';

    private HashMap<DocViewer, KeyBindings> keyBindingsMap = new HashMap<DocViewer, KeyBindings>();

    private TestRunView testRunView;

    public TestRunKeyBindingsConfigurer(TestRunView testRunView) {
        this.testRunView = testRunView;
    }

    /**
     * Hook for subclasses to suppress a binding; here every key is active.
     */
    protected boolean isKeyBindingActive(int key) {
        return true;
    }

    /**
     * Key bindings on StyledText.
     */
    public void configure(KeyBindings keyBindings) {

        keyBindings.setKeyBinding(KEY_OPEN_TESTRUN, new Action() {

            @Override
            public void run() {
                // Does nothing without a view or an active extension; getTestRunContext must
                // return a context for the active editor.
                if (isKeyBindingActive(KEY_OPEN_TESTRUN) && testRunView != null && testRunView.getActiveExtension() != null) {
                    TestRunContext context = testRunView.getActiveExtension().getTestRunContext(testRunView.getActiveEditor());
                    context.openAndExecute();
                }
            }

        });

    }

    @Override
    public void onDocViewerAdded(DocViewer docViewer) {
        // 1) Check if a keyBindings instance exists for the given docViewer
        KeyBindings keyBinding = keyBindingsMap.get(docViewer);
        // Adding the same viewer twice would otherwise create a second KeyBindings on the same
        // text widget.
        if (keyBinding != null){
            // If keyBindings has been already created, do nothing
            return;
        }
        
        // 2) Create a KeyBindings instance for the given docViewer
        keyBinding = new KeyBindings(docViewer.getViewer().getTextWidget());

        // 3) Configure the KeyBindings with custom action
        configure(keyBinding);

        // 4) Register the new KeyBindings
        keyBindingsMap.put(docViewer, keyBinding);
    }

    @Override
    public void onDocViewerRemoved(DocViewer docViewer) {
        // 1) Check if a keyBindings instance exists for the given docViewer
        KeyBindings keyBinding = keyBindingsMap.get(docViewer);
        // Viewers that are not registered are ignored, so a second removal does nothing.
        if (keyBinding != null){
            // 2) Dispose of the keyBindings
            keyBinding.dispose();

            // 3) Remove the registration
            keyBindingsMap.remove(docViewer);
        }
    }

}
