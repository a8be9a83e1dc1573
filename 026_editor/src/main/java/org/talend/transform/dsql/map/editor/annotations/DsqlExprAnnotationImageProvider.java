/*
 * Supplies annotation images for expression annotations by mapping an annotation's type to an
 * image descriptor id and resolving that id through the plugin activator. Because getManagedImage
 * returns null, the image has to come from getImageDescriptorId followed by getImageDescriptor, so
 * the two must agree on the id strings.
 */
package org.talend.transform.dsql.map.editor.annotations;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.services.annotations.DsqlExprAnnotationType;

/**
 * <p>
 * Image provider for DSQL Expr annotations.
 * </p>
 * 
 */
public class DsqlExprAnnotationImageProvider implements IAnnotationImageProvider {

	public DsqlExprAnnotationImageProvider() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getManagedImage(org.eclipse.jface.text.source.Annotation)
	 */
	public Image getManagedImage(Annotation annotation) {
		// try to use getImageDescritptorId();
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptorId(org.eclipse.jface.text.source.
	 * Annotation)
	 */
	public String getImageDescriptorId(Annotation annotation) {
		// The annotation's type string is converted to the enum so that error and warning can be
		// told apart.
		DsqlExprAnnotationType dsqlExprAnnoType = DsqlExprAnnotationType.getDsqlExprAnnotationType(annotation.getType());
		switch (dsqlExprAnnoType) {
		case ERROR:
			return "org.talend.transform.dsql.map.editor.images.error1";
		case WARNING:
			return "org.talend.transform.dsql.map.editor.images.warn";
		// Any other recognised type gets no id, so no image is shown for it.
		default:
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptor(java.lang.String)
	 */
	public ImageDescriptor getImageDescriptor(String imageDescritporId) {
		// The id is the key that getImageDescriptorId produced, and the activator looks it up.
		return DsqlMapEditorActivator.getImageDescriptor(imageDescritporId);
	}

}
