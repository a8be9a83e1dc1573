/*
 * Finds the ExtraFlattenerProcess contributions registered in the Eclipse extension registry. A
 * single shared instance checks once, when it is built, whether any contribution exists, and
 * caches that answer. A separate call creates fresh process objects from the registry each time it
 * is invoked. Only configuration elements named extraFlattenerProcess are considered.
 */
package org.talend.transform.flattener.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ExtraFlattenerProcessExtensionManager {

    public static final String EXTRA_FLATTENER_PROCESS_EXTENSION_POINT = "org.talend.transform.flattener.editor.extraFlattenerProcessExtension"; //$NON-NLS-1$

    public static final String EXTRA_FLATTENER_PROCESS_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "extraFlattenerProcess"; //$NON-NLS-1$

    public static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

    /**
     * Filled in by the private constructor, not by getInstance, so the instance becomes visible as
     * soon as construction starts.
     */
    private static ExtraFlattenerProcessExtensionManager singleton = null;

    public static ExtraFlattenerProcessExtensionManager getInstance() {
        if (singleton == null) {
            new ExtraFlattenerProcessExtensionManager();
        }
        return singleton;
    }

    private boolean hasExtensions;

    /**
     * Computes the extension flag once, so hasExtraFlattenerProcesses reflects the registry as it
     * was when the instance was first requested.
     */
    private ExtraFlattenerProcessExtensionManager() {
        singleton = this;
        hasExtensions = checkExtensions();
    }

    /**
     * Returns true on the first matching configuration element, without creating any class;
     * returns false if the extension point is not registered or no element matches.
     */
    private boolean checkExtensions() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(EXTRA_FLATTENER_PROCESS_EXTENSION_POINT);
        if (point != null) {
            IExtension[] extensions = point.getExtensions();
            for (IExtension ext : extensions) {
                IConfigurationElement[] configurableElements = ext.getConfigurationElements();
                for (IConfigurationElement configElement : configurableElements) {
                    String configElementName = configElement.getName();
                    if (EXTRA_FLATTENER_PROCESS_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Appends to the caller's list; if the extension point is absent, the list is left untouched.
     */
    private void loadExtensions(List<ExtraFlattenerProcess> extraFlattenerProcesses) {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(EXTRA_FLATTENER_PROCESS_EXTENSION_POINT);
        if (point == null) {
            return;
        }
        IExtension[] extensions = point.getExtensions();
        for (IExtension ext : extensions) {
            IConfigurationElement[] configurableElements = ext.getConfigurationElements();
            for (IConfigurationElement configElement : configurableElements) {
                String configElementName = configElement.getName();
                if (EXTRA_FLATTENER_PROCESS_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName)) {
                    try {
                        Object instance = configElement.createExecutableExtension(ATTRIBUTE_CLASS);
                        // A contribution whose class does not implement ExtraFlattenerProcess is
                        // silently skipped rather than reported.
                        if (instance instanceof ExtraFlattenerProcess) {
                            extraFlattenerProcesses.add((ExtraFlattenerProcess) instance);
                        }
                    } catch (CoreException e) {
                        // One contribution that fails to instantiate aborts the whole load, and
                        // processes already added are lost to the caller because the exception
                        // escapes getExtraFlattenerProcesses.
                        throw new RuntimeException(Messages.getMessage("ExtraFlattenerProcessExtensionManager_error"), e);
                    }
                }
            }
        }
    }

    public boolean hasExtraFlattenerProcesses() {
        return hasExtensions;
    }

    /**
     * Each call builds new process instances, so callers own them and are responsible for calling
     * dispose on them.
     */
    public List<ExtraFlattenerProcess> getExtraFlattenerProcesses() {
        List<ExtraFlattenerProcess> processes = new ArrayList<>();
        loadExtensions(processes);
        return processes;
    }
}
