/*
 * OSGi bundle activator that keeps a static shared instance and registers the editor's icons in
 * the plug-in image registry. The instance is set on construction and on start and cleared on
 * stop. getImage and getImageDescriptor go through getDefault, so call them only while the plug-in
 * is started.
 */
package org.talend.transform.dsql.script.editor;

import java.util.Optional;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DsqlScriptEditorActivator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.talend.transform.dsql.script.editor";

	// The shared instance
	private static DsqlScriptEditorActivator plugin;
	
	/**
	 * Path prefix relative to the bundle root for every registered icon.
	 */
	private static final String IMAGES = "images/";

	public DsqlScriptEditorActivator() {
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static DsqlScriptEditorActivator getDefault() {
		return plugin;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		// AbstractUIPlugin calls this the first time the registry is requested. Both
		// parameterized-expression keys point to the same file.
		registerImage(registry, DsqlScriptEditorImages.COMPLETION_CLAUSE_KEY, IMAGES + "dsql_script.gif");
		registerImage(registry, DsqlScriptEditorImages.COMPLETION_FUNC_KEY, IMAGES + "func.gif");
		registerImage(registry, DsqlScriptEditorImages.COMPLETION_PARAM_EXPR_KEY, IMAGES + "param_expr.gif");
		registerImage(registry, DsqlScriptEditorImages.PARAMETERIZED_EXPR_KEY, IMAGES + "param_expr.gif");
		registerImage(registry, DsqlScriptEditorImages.TEST_RUN, IMAGES + "maptestrun.png");
		registerImage(registry, DsqlScriptEditorImages.TEST_RUN_DISABLED, IMAGES + "maptestrundisabled.png");
	}
	
	public static Image getImage(String key) {
		return getDefault().getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return getDefault().getImageRegistry().getDescriptor(key);
	}

	/**
	 * If the resource cannot be found the key is left unregistered, so lookups for it return null.
	 */
	private void registerImage(ImageRegistry imageRegistry, String key, String path) {
		Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path);
		if (imageDescriptor.isPresent()) {
			imageRegistry.put(key, imageDescriptor.get());
		}
	}


}
