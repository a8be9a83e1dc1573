/*
 * Checks what several plug-ins register in a shared extension registry: the custom maps offered to
 * the host's new map wizard, the views and the handlers of the views' commands. elements keeps
 * only the configuration elements contributed by the plug-ins in PLUGINS, so extensions from other
 * plug-ins in the shared registry do not change the counts. The single test then creates each
 * custom map and its wizard, loads each view and handler class, and checks the ids and commands
 * they declare against the registry.
 */
package org.talend.transform.flattener.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.flattener.editor.debug.FlattenerEditorDebugView;
import org.talend.transform.testrun.view.TestRunView;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.editor.NewTransformMapWizard;
import com.valtano.transform.editor.custommap.INewCustomMap;

/**
 * The plug-ins' registrations: the custom maps the host's new map wizard offers, the views and the
 * handlers of the views' commands.
 */
class MapWizardsRegistrationTest {

    /** The plug-ins of the parts named below: the registry is shared with the other UI tests. */
    private static final Set<String> PLUGINS = Set.of("org.talend.transform.common.ui", "org.talend.transform.flattener.editor",
            "org.talend.transform.flattener.editor.dsql", "org.talend.transform.testrun", "org.talend.transform.unflattener.editor");

    /**
     * Configuration elements of the extension point, filtered to contributors named in PLUGINS and
     * kept in the registry's order.
     */
    private static List<IConfigurationElement> elements(IExtensionRegistry registry, String point) {
        List<IConfigurationElement> elements = new ArrayList<>();
        for (IConfigurationElement element : registry.getConfigurationElementsFor(point)) {
            if (PLUGINS.contains(element.getContributor().getName())) {
                elements.add(element);
            }
        }
        return elements;
    }

    @Test
    void customMapsViewsAndHandlersAreRegistered() throws Exception {
        UiTestSupport.display();
        IPreferenceStore preferences = new PreferenceStore();
        // The instance is not kept; it counts only for what its construction does, with
        // preferences answered from a store held in memory.
        new TransformFlattenerPlugin() {
            @Override
            public IPreferenceStore getPreferenceStore() {
                return preferences;
            }
        };
        // the workbench's points of views and handlers, that its plug-in would declare
        IExtensionRegistry registry = UiTestSupport.registry("010_ui", "040_editor", "041_dsql", "067_testrun",
                "070_editor", "<?eclipse version=\"3.4\"?><plugin><extension-point id=\"org.eclipse.ui.views\" name=\"views\"/>"
                        + "<extension-point id=\"org.eclipse.ui.handlers\" name=\"handlers\"/></plugin>");

        List<String> wizards = new ArrayList<>();
        for (IConfigurationElement element : elements(registry, "com.valtano.transform.editor.customMaps")) {
            // Each custom map is created from its class attribute, as the host creates it.
            INewCustomMap customMap = (INewCustomMap) element.createExecutableExtension("class");
            NewTransformMapWizard wizard = (NewTransformMapWizard) customMap
                    .getNewCustomMapWizard(new GuiAppEditor(new AppRuntimeImpl()));
            // getId is called by reflection, so it must be a public method on the wizard's own
            // class, and it must match the id of the custom map that made the wizard.
            assertEquals(customMap.getId(), wizard.getClass().getMethod("getId").invoke(wizard));
            wizards.add(customMap.getName());
        }
        // Only the three custom maps of these plug-ins, in registry order.
        assertEquals(List.of("Flattening map", "Flattening DSQL map", "Unflattening map"), wizards);

        List<String> views = new ArrayList<>();
        for (IConfigurationElement element : elements(registry, "org.eclipse.ui.views")) {
            if ("view".equals(element.getName())) {
                // Class.forName fails the test if a view's class attribute names no loadable
                // class.
                Class.forName(element.getAttribute("class"));
                views.add(element.getAttribute("id"));
            }
        }
        assertTrue(views.contains(TestRunView.ID));
        assertTrue(views.contains(FlattenerEditorDebugView.ID));
        assertTrue(views.contains(org.talend.transform.flattener.editor.dsql.debug.FlattenerEditorDebugView.ID));

        int handlers = 0;
        for (IConfigurationElement element : elements(registry, "org.eclipse.ui.handlers")) {
            Class<?> handler = Class.forName(element.getAttribute("class"));
            // Each handler class has a public static CMD_ID, read with get(null), equal to the
            // commandId it is registered for.
            assertEquals(element.getAttribute("commandId"), handler.getField("CMD_ID").get(null));
            handlers++;
        }
        // 18 handlers in all across the listed plug-ins; adding or removing one must change this
        // count.
        assertEquals(18, handlers);
        assertNotNull(registry.getExtensionPoint("org.talend.transform.flattener.editor.extraFlattenerProcessExtension"));
    }
}
