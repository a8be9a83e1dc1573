/*
 * Discovers contributions to the test run extension point and serves them by editor id. A lazily
 * created single instance holds a map that stays null until getExtension or getExtensions first
 * needs it. loadExtensions then walks every extension of the point, instantiates each element
 * named testRunExtension from its class attribute, and keys it by the id that instance reports.
 * Later calls reuse that map, so contributions are read once per manager instance.
 */
package org.talend.transform.testrun.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.talend.transform.testrun.Messages;

/**
 * Manages the available TestRunExtension
 */
public class TestRunExtensionManager {

    public static final String TEST_RUN_EXTENSION_POINT = "org.talend.transform.testrun.testRunExtension"; //$NON-NLS-1$

    public static final String TEST_RUN_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "testRunExtension"; //$NON-NLS-1$

    public static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

    private static TestRunExtensionManager singleton = null;

    /**
     * Maps editor id to extension and is null until the first lookup; if loading throws, it stays
     * null and the next lookup tries again.
     */
    private Map<String, TestRunExtension> extensions;

    public static TestRunExtensionManager getInstance() {
        if (singleton == null) {
            singleton = new TestRunExtensionManager();
        }
        return singleton;
    }

    private TestRunExtensionManager() {
    }

    public TestRunExtension getExtension(String editorId) {
        if (extensions == null) {
            extensions = loadExtensions();
        }
        // Returns null when no contribution declares this editor id.
        return extensions.get(editorId);
    }

    public List<TestRunExtension> getExtensions() {
        if (extensions == null) {
            extensions = loadExtensions();
        }
        // A fresh list is built on each call, in HashMap order, so callers may change it without
        // touching the cache.
        return new ArrayList<>(extensions.values());
    }

    private Map<String, TestRunExtension> loadExtensions() {
        Map<String, TestRunExtension> testRunExtensions = new HashMap<>();

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(TEST_RUN_EXTENSION_POINT);
        // Without the declared point the manager works with an empty map rather than failing.
        if (point == null) {
            return testRunExtensions;
        }
        IExtension[] extensionArray = point.getExtensions();
        for (IExtension ext : extensionArray) {
            IConfigurationElement[] configurableElements = ext.getConfigurationElements();
            for (IConfigurationElement configElement : configurableElements) {
                String configElementName = configElement.getName();
                if (TEST_RUN_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName)) {
                    try {
                        Object instance = configElement.createExecutableExtension(ATTRIBUTE_CLASS);
                        // Created objects that do not implement TestRunExtension are skipped
                        // without error.
                        if (instance instanceof TestRunExtension) {
                            TestRunExtension testRunExtension = (TestRunExtension) instance;
                            String editorId = testRunExtension.getEditorId();
                            // Editor ids must be unique across all contributions; a second one
                            // with the same id aborts the whole load.
                            if (!testRunExtensions.containsKey(editorId)) {
                                testRunExtensions.put(editorId, testRunExtension);
                            } else {
                                // Inconsistent configuration: two extensions with the same editorId
                                throw new RuntimeException(
                                        Messages.getMessage("TestRunViewExtensionManager.duplicatedExtension", editorId));
                            }
                        }
                    } catch (CoreException e) {
                        // Issue with the contributor itself
                        throw new RuntimeException(Messages.getMessage("TestRunViewExtensionManager.error"), e);
                    }
                }
            }
        }
        return testRunExtensions;
    }

}
