/*
 * Maps DSQL expression annotations to icons for the text editor framework. It manages no images
 * itself: it returns a descriptor id chosen from the annotation's type, and it resolves that id
 * through the activator's image registry.
 */
package org.talend.transform.dsql.viewer.annotations;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;
import org.talend.transform.dsql.viewer.DsqlViewerActivator;
import org.talend.transform.dsql.viewer.DsqlViewerImages;

public class DsqlExprAnnotationImageProvider implements IAnnotationImageProvider {

    @Override
    public Image getManagedImage(Annotation annotation) {
        // Returning null leaves the framework to use getImageDescriptorId and getImageDescriptor.
        return null;
    }

    @Override
    public String getImageDescriptorId(Annotation annotation) {
        // Turns the annotation's type string back into the enum, so only the two keys in
        // DsqlExprAnnotationType select an icon.
        DsqlExprAnnotationType dsqlExprAnnoType = DsqlExprAnnotationType
                .getDsqlExprAnnotationType(annotation.getType());
        switch (dsqlExprAnnoType) {
        case ERROR:
            return DsqlViewerImages.ERROR_1_KEY;
        case WARNING:
            return DsqlViewerImages.WARN_KEY;
        default:
            return null;
        }
    }

    @Override
    public ImageDescriptor getImageDescriptor(String imageDescritporId) {
        // Ids resolve against the keys registered in DsqlViewerActivator.initializeImageRegistry.
        return DsqlViewerActivator.getImageDescriptor(imageDescritporId);
    }

}
