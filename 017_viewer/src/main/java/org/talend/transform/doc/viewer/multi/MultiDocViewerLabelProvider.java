/*
 * Supplies per-document tab decoration: label, image, tooltip, the style provider and ruler
 * configurer for its DocViewer, and whether its tab can be closed.
 */
package org.talend.transform.doc.viewer.multi;

import org.eclipse.swt.graphics.Image;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;

public interface MultiDocViewerLabelProvider {
	String getLabel(Object doc);

	Image getImage(Object doc);

	String getTooltipText(Object doc);

	DocStyleProvider getStyleProvider(Object doc);

	VerticalRulerConfigurer getVerticalRulerConfigurer(Object doc);

	boolean canClose(Object doc);
}
