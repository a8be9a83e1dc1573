package org.talend.transform.dsql.mapper.extension;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Manager to load the DsqlMapperExtension according to the Eclipse extension point
 *
 */
public final class DsqlMapperExtensionManager {

	/**
	 * Name of the extension point for the DsqlMapperExtension
	 */
	public static final String DSQL_MAPPER_EXTENSION_POINT = "org.talend.transform.dsql.mapper.extension.dsqlMapperExtension";
	
	/**
	 * Name of the configurable element in the extension point for the DsqlMapperExtension
	 */
	public static final String DSQL_MAPPER_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "dsqlMapperExtension";
	
	/**
	 * Name of the attribute giving the class implementing the DsqlMapperExtension in the eclipse extension point
	 */
    public static final String ATTRIBUTE_CLASS = "class";

    /**
	 * Singleton instance of the manager
	 */
	private static DsqlMapperExtensionManager singleton = null;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static DsqlMapperExtensionManager getInstance() {
		if (singleton == null) {
			singleton = new DsqlMapperExtensionManager();
		}
		return singleton;
	}

	/*
	 * Constructor
	 */
	private DsqlMapperExtensionManager(){
	}
	
	/**
	 * Get the DsqlMapperExtension defined in the Eclipse extension point
	 * @return The DsqlMapperExtension defined in the Eclipse extension point
	 */
	public DsqlMapperExtension getExtension(){
		// Every call rescans the registry and instantiates a new extension. No instance is cached
		// here.
		return loadExtension();
	}
	
	/**
	 * Load the DsqlMapperExtension defined in the Eclipse extension point
	 * @return The DsqlMapperExtension defined in the Eclipse extension point
	 */
    private DsqlMapperExtension loadExtension() {
    	DsqlMapperExtension extension = null;
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(DSQL_MAPPER_EXTENSION_POINT);
        // Null is returned, rather than an error, when the extension point is absent.
        if (point == null) {
            // The extension point is not registered in the current context
            return null;
        }
        for (IExtension ext : point.getExtensions()) {
            for (IConfigurationElement ce : ext.getConfigurationElements()) {
            	String ceName = ce.getName();
                if (DSQL_MAPPER_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(ceName)) {
                    try {
                        Object instance = ce.createExecutableExtension(ATTRIBUTE_CLASS);
                        // Contributed classes that do not implement DsqlMapperExtension are
                        // skipped silently.
                        if (instance instanceof DsqlMapperExtension) {
                            // At most one implementation is accepted across all contributions. A
                            // second one aborts the lookup instead of one being picked.
                            if (extension != null)
	                            throw new RuntimeException(
	                            		Messages.getMessage("DsqlMapperExtensionManager.duplicatedExtensionFound"));
                            extension = (DsqlMapperExtension)instance;
                        }
                    } catch (CoreException e) {
                    	// Failing to instantiate any single contribution aborts the whole lookup.
                    	throw new RuntimeException(
                    			Messages.getMessage("DsqlMapperExtensionManager.errorWhileLoading"));
                    }
                }
            }
        }
        // Null when no contribution matches.
        return extension;
    }
}
