/*
 * Bundle activator for the shared DSQL editor plugin: it keeps one static reference to the running
 * instance and serves images through the plugin's image registry. The constructor and start set
 * that reference and stop clears it, so the static image getters only work while the bundle is
 * active. Images are read from the bundle's images folder under the keys in DsqlEditorCommonImages
 * when the registry is first built.
 */
package org.talend.transform.dsql.editor.common;

import java.util.Optional;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class DsqlEditorCommonActivator extends AbstractUIPlugin {
	/**
	 * Read by every static accessor; null before construction and after stop, so getImage and
	 * getImageDescriptor must only be called while it is set.
	 */
	private static DsqlEditorCommonActivator plugin;
	
	public static final String PLUGIN_ID = "org.talend.transform.dsql.editor.common";
	private static final String IMAGES = "images/";

	public DsqlEditorCommonActivator() {
		super();
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	public static DsqlEditorCommonActivator getDefault() {
		return plugin;
	}

	/** 
	 * Load images here
	 */
	@Override
    protected void initializeImageRegistry(ImageRegistry imageRegistry) {
		// AbstractUIPlugin calls this when the registry is first requested, so the files load
		// lazily on the first lookup; each path is relative to the bundle root, e.g. COPY_KEY maps
		// to images/copy.gif.
		registerImage(imageRegistry, DsqlEditorCommonImages.ERROR_1_KEY, IMAGES + "error1.gif");
		registerImage(imageRegistry, DsqlEditorCommonImages.ERROR_OVERLAY_KEY, IMAGES + "error_ov.gif");
		registerImage(imageRegistry, DsqlEditorCommonImages.PARAMETERIZED_EXPR_KEY, IMAGES + "param_expr.gif");
		registerImage(imageRegistry, DsqlEditorCommonImages.ADD_PARAM_EXPR_KEY, IMAGES + "add.gif");
		registerImage(imageRegistry, DsqlEditorCommonImages.DELETE_PARAM_EXPR_KEY, IMAGES + "delete.gif");
		registerImage(imageRegistry, DsqlEditorCommonImages.DELETE_DISABLED_PARAM_EXPR_KEY, IMAGES + "delete_dis.gif");
		registerImage(imageRegistry, DsqlEditorCommonImages.COPY_KEY, IMAGES + "copy.gif");
		registerImage(imageRegistry, DsqlEditorCommonImages.PASTE_KEY, IMAGES + "paste_edit.png");
		registerImage(imageRegistry, DsqlEditorCommonImages.COMPLETION_CLAUSE_KEY, IMAGES + "dsql_script.gif");
		registerImage(imageRegistry, DsqlEditorCommonImages.FUNC_KEY, IMAGES + "func.gif");
		registerImage(imageRegistry, DsqlEditorCommonImages.SORT_PARAM_EXPR_KEY, IMAGES + "alpha_sort.gif");
    }
	
	public static Image getImage(String key) {
		return getDefault().getImageRegistry().get(key);
	}
	
	public static ImageDescriptor getImageDescriptor(String key) {
		return getDefault().getImageRegistry().getDescriptor(key);
	}
	
	
	/**
	 * If no file is found for the path, the key is left out of the registry rather than throwing,
	 * so later lookups for that key return null.
	 */
	private void registerImage(ImageRegistry imageRegistry, String key, String relativePath) {
		Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, relativePath);
		if (imageDescriptor.isPresent()) {
			imageRegistry.put(key, imageDescriptor.get());
		}
	}
}
