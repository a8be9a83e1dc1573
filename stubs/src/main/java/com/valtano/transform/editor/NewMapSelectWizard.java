// Stand-in for the host's core editor: the wizard that creates a map, or one of the kinds of map that the plug-ins register (custom maps)
package com.valtano.transform.editor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import com.valtano.transform.editor.custommap.INewCustomMap;
import com.valtano.transform.map.MapNode;

public class NewMapSelectWizard extends NewMainNodeWizard {

    /**
     * The extension point of the custom maps: element customMap, attribute class (an INewCustomMap).
     */
    public static final String CUSTOM_MAPS_POINT = "com.valtano.transform.editor.customMaps";

    public NewMapSelectWizard() {
        super(MapNode.TYPE);
    }

    /**
     * The custom maps registered, by their order.
     */
    public static List<INewCustomMap> getCustomMaps() {
        List<INewCustomMap> maps = new ArrayList<>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry != null) {
            for (IConfigurationElement element : registry.getConfigurationElementsFor(CUSTOM_MAPS_POINT)) {
                try {
                    Object map = element.createExecutableExtension("class");
                    if (map instanceof INewCustomMap) {
                        maps.add((INewCustomMap) map);
                    }
                } catch (CoreException e) {
                    Editor.getOrCreateEditor().showError(e);
                }
            }
        }
        maps.sort(Comparator.comparingInt(INewCustomMap::getOrder));
        return maps;
    }

    /**
     * With custom maps registered, asks which kind of map to make first.
     */
    public static void runWizard() {
        List<INewCustomMap> customMaps = getCustomMaps();
        if (customMaps.isEmpty()) {
            run(new NewMapSelectWizard());
            return;
        }
        List<Object> kinds = new ArrayList<>();
        kinds.add("Map");
        kinds.addAll(customMaps);
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(Editor.getOrCreateEditor().getShell(),
                new LabelProvider() {
                    @Override
                    public String getText(Object element) {
                        return element instanceof INewCustomMap ? ((INewCustomMap) element).getName() : element.toString();
                    }
                });
        dialog.setTitle("New map");
        dialog.setMessage("Kind of map:");
        dialog.setElements(kinds.toArray());
        if (dialog.open() != Window.OK || dialog.getFirstResult() == null) {
            return;
        }
        Object kind = dialog.getFirstResult();
        if (!(kind instanceof INewCustomMap)) {
            run(new NewMapSelectWizard());
            return;
        }
        // the wizard of the kind starts from the selection (a folder of the Data Mapper view)
        Editor editor = Editor.getOrCreateEditor();
        NewMapWizard wizard = ((INewCustomMap) kind).getNewCustomMapWizard(editor);
        wizard.init(editor.getWorkbench(), editor.getCurrentSelection());
        run(wizard);
    }
}
