package org.talend.transform.testrun.doc;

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
import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.view.DefaultTestRunStyleProvider;

/**
 * Manages resources related to a {@link TestRunDocStyle}.
 * 
 * <p>A {@link TestRunDocStyle} must be registered as an extension.</p>
 */
public class TestRunDocStyleManager {
    
    /** Extension point identifier. */
    public static final String TEST_RUN_DOC_STYLE_EXTENSION_POINT = "org.talend.transform.testrun.testRunDocStyle"; //$NON-NLS-1$

    /** Extension point configurable element. */
    public static final String TEST_RUN_DOC_STYLE_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "testRunDocStyle";

    /** Extension point configurable element's attribute ("class"). */
    public static final String ATTRIBUTE_CLASS = "class";

    /** Singleton. */
    private static TestRunDocStyleManager singleton = null;
    
    /** Map of registered {@link TestRunDocStyle}. */
    private Map<SchemaExternalConstants.Representation, TestRunDocStyle> registeredDocStyles;
    
    /** The default {@link TestRunDocStyle}. */
    private TestRunDocStyle defaultDocStyle;

    /**
     * Returns the singleton instance of {@link TestRunDocStyleManager}.
     * 
     * @return the singleton instance of {@link TestRunDocStyleManager}
     */
    public static TestRunDocStyleManager getInstance() {
        // Created on first use; extensions are not read until a style is first requested.
        if (singleton == null) {
            singleton = new TestRunDocStyleManager();
        }
        return singleton;
    }

    /**
     * Constructor.
     */
    private TestRunDocStyleManager() {
    }

    /**
     * Returns the appropriate registered {@link TestRunDocStyle} for the given {@link SchemaExternalConstants.Representation}.
     * 
     * <p>Returns null if there is no registered {@link TestRunDocStyle} for the
     * given {@link SchemaExternalConstants.Representation}.</p>
     * 
     * @param representation the {@link SchemaExternalConstants.Representation}.
     * @return {@link TestRunDocStyle}
     */
    public TestRunDocStyle getTestRunDocStyle(final SchemaExternalConstants.Representation representation) {
        // Extensions are read on the first lookup only; styles contributed after that are not
        // seen.
        if (registeredDocStyles == null) {
            init();
        }

        // A null representation also yields null here, because the style with a null
        // representation is kept as the default and is never put in the map.
        return registeredDocStyles.get(representation);
    }
    
    /**
     * Returns the default {@link TestRunDocStyle}.
     * 
     * @return the default {@link TestRunDocStyle}.
     */
    public TestRunDocStyle getDefaultTestRunDocStyle() {
        // Both getters run the same guard, since either one may be the first call.
        if (registeredDocStyles == null) {
            init();
        }

        return defaultDocStyle;
    }

    /**
     * Inits this manager by loading extensions.
     */
    private void init() {
        // Assigned first; from here on the getters' null check treats the manager as initialized.
        registeredDocStyles = new HashMap<>();

        List<TestRunDocStyle> testRunDocStyles = loadExtensions();

        // At most one style may have a null representation, and it becomes the default. Every
        // other representation may be contributed once. Either kind of duplicate, for example two
        // plug-ins styling the same representation, throws IllegalStateException.
        for (TestRunDocStyle testRunDocStyle : testRunDocStyles) {
            SchemaExternalConstants.Representation rep = testRunDocStyle.getRepresentation();
            if (rep == null) {
                if (defaultDocStyle != null) {
                    throw new IllegalStateException(Messages.getMessage("TestRunDocStyleManager.duplicatedDefaultExtension")); //$NON-NLS-1$
                }
                
                defaultDocStyle = testRunDocStyle;
            } else {
                if (registeredDocStyles.containsKey(rep)) {    
                    throw new IllegalStateException(Messages.getMessage("TestRunDocStyleManager.duplicatedRepresentation", rep)); //$NON-NLS-1$
                }
                
                registeredDocStyles.put(rep, testRunDocStyle);
            }
        }
    }

    /**
     * Gets the correct {@link DocLexer} based on representation, or {@link DefaultDocLexer} if none.
     * 
     * @param representation All managed representation
     * @return
     */
    public DocLexer getLexer( SchemaExternalConstants.Representation representation ) {
        // Never returns null. A representation without a style gets a new DefaultDocLexer, not the
        // lexer of the contributed default style.
        TestRunDocStyle testRunDocStyle = getTestRunDocStyle( representation );
        return testRunDocStyle != null  ? testRunDocStyle.getLexer() : new DefaultDocLexer();
    }

    /**
     * Gets the correct {@link DocStyleProvider} based on representation, or {@link DefaultTestRunStyleProvider} if none.
     * 
     * @param representation All managed representation
     * @return
     */
    public DocStyleProvider getStyleProvider( SchemaExternalConstants.Representation representation ) {
        // Same rule: an unmatched representation gets a new DefaultTestRunStyleProvider rather
        // than the default style's provider.
        TestRunDocStyle testRunDocStyle = getTestRunDocStyle( representation );
        return testRunDocStyle != null ? testRunDocStyle.getStyleProvider() : new DefaultTestRunStyleProvider();
    }
    
    /**
     * Gets the default {@link DocLexer} or {@link DefaultDocLexer} if none.
     * 
     * @return
     */
    public DocLexer getDefaultLexer() {
        // Uses the contributed default style when there is one; otherwise a new instance is
        // created on every call.
        TestRunDocStyle defaultTestRunDocStyle = getDefaultTestRunDocStyle();
        return defaultTestRunDocStyle != null  ? defaultTestRunDocStyle.getLexer() : new DefaultDocLexer();
    }

    /**
     * Gets the default {@link DocStyleProvider}, or {@link DefaultTestRunStyleProvider} if none.
     * 
     * @return
     */
    public DocStyleProvider getDefaultStyleProvider() {
        TestRunDocStyle defaultTestRunDocStyle = getDefaultTestRunDocStyle();
        return defaultTestRunDocStyle != null ? defaultTestRunDocStyle.getStyleProvider() : new DefaultTestRunStyleProvider();
    }

    /**
     * Loads extensions.
     * 
     * @return the list of {@link TestRunDocStyle}
     */
    private List<TestRunDocStyle> loadExtensions() {
    	// Only elements named testRunDocStyle are read. A class that does not implement
    	// TestRunDocStyle is dropped without error, while one that fails to instantiate aborts
    	// loading with a RuntimeException.
    	List<TestRunDocStyle> testRunDocStyles = new ArrayList<>();

    	IExtensionRegistry registry = Platform.getExtensionRegistry();
    	IExtensionPoint point = registry.getExtensionPoint(TEST_RUN_DOC_STYLE_EXTENSION_POINT);
    	if (point == null) {
            return null;
    	}

    	IExtension[] extensionsCopy = point.getExtensions();
    	for (IExtension ext : extensionsCopy) {
            IConfigurationElement[] configurableElements 
                = ext.getConfigurationElements(); 
            for (IConfigurationElement configElement : configurableElements) {
                String configElementName = configElement.getName();
                if (TEST_RUN_DOC_STYLE_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName)) {
    	            try {
    	                Object instance = configElement
    	                    .createExecutableExtension(ATTRIBUTE_CLASS);
    	                if (instance instanceof TestRunDocStyle) {
    	                    testRunDocStyles.add((TestRunDocStyle) instance);
    	                }
    	            } catch (CoreException e) {
    	                throw new RuntimeException(Messages.getMessage("TestRunDocStyleManager.error"), e); //$NON-NLS-1$
    	            }
                }
            } 
    	}

    	return testRunDocStyles;
    }
}
