/*
 * Maps fragment annotation types to image descriptor ids and resolves those ids through the plugin
 * activator. No managed image is returned, so images come only from descriptors.
 */
package org.talend.transform.dsql.map.editor.annotations;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class DsqlAnnotationImageProvider implements IAnnotationImageProvider {

    @Override
    public Image getManagedImage(Annotation annotation) {
        return null;
    }

    @Override
    public String getImageDescriptorId(Annotation annotation) {
        // Only the fragment error and warning types get an image id; any other type returns null
        // and shows no image.
        switch (annotation.getType()) {
        case "org.talend.transform.dsql.fragment.error":
            return "org.talend.transform.dsql.map.editor.images.error1";
        case "org.talend.transform.dsql.fragment.warning":
            return "org.talend.transform.dsql.map.editor.images.warn";
        default:
            return null;
        }
    }

    @Override
    public ImageDescriptor getImageDescriptor(String imageDescritporId) {
        return DsqlMapEditorActivator.getImageDescriptor(imageDescritporId);
    }

}
