/*
 * Bundle activator for the view plugin that keeps a static instance and fills the JFace image
 * registry with the view's icons. AbstractUIPlugin builds the registry lazily on first access by
 * calling initializeImageRegistry. Each icon is stored under a key from
 * DsqlScriptEditorViewImages. getImage and getImageDescriptor look icons up by those keys and need
 * the plugin to be running, since getDefault is null before construction and after stop.
 */
package org.talend.transform.dsql.script.editor.view;

import java.util.Optional;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class DsqlScriptEditorViewActivator extends AbstractUIPlugin {

	private static DsqlScriptEditorViewActivator plugin;

	public static final String PLUGIN_ID = "org.talend.transform.dsql.script.editor.view"; //$NON-NLS-1$

	private static final String IMAGES = "images/";

	/**
	 * The instance is set at construction as well as in start, so getDefault works even before
	 * start completes.
	 */
	public DsqlScriptEditorViewActivator() {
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

	public static DsqlScriptEditorViewActivator getDefault() {
		return plugin;
	}

	/**
	 * Each key maps to a file under images/ in this bundle. The enabled and disabled variants are
	 * registered as separate keys.
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		
		registerImage(registry, DsqlScriptEditorViewImages.UNDO, IMAGES + "undo_edit.png");
		registerImage(registry, DsqlScriptEditorViewImages.UNDO_DISABLED, IMAGES + "undo_edit_disabled.png");

		registerImage(registry, DsqlScriptEditorViewImages.REDO, IMAGES + "redo_edit.png");
		registerImage(registry, DsqlScriptEditorViewImages.REDO_DISABLED, IMAGES + "redo_edit_disabled.png");
		
		registerImage(registry, DsqlScriptEditorViewImages.ERROR_OVERLAY_KEY, IMAGES + "error_ov.gif");
		registerImage(registry, DsqlScriptEditorViewImages.SYNC_NAME_KEY, IMAGES + "sync.gif");
		registerImage(registry, DsqlScriptEditorViewImages.TEST_RUN, IMAGES + "maptestrun.png");
		registerImage(registry, DsqlScriptEditorViewImages.TEST_RUN_DISABLED, IMAGES + "maptestrundisabled.png");
		registerImage(registry, DsqlScriptEditorViewImages.PARAMETERIZED_EXPR_KEY, IMAGES + "param_expr.gif");
	}

	/**
	 * Returns null for a key whose image was not registered.
	 */
	public static Image getImage(String key) {
		return getDefault().getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return getDefault().getImageRegistry().getDescriptor(key);
	}

	/**
	 * A missing file is skipped without error, leaving its key unregistered.
	 */
	private void registerImage(ImageRegistry imageRegistry, String key, String path) {
		Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path);
		if (imageDescriptor.isPresent()) {
			imageRegistry.put(key, imageDescriptor.get());
		}
	}
}
