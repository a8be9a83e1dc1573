/*
 * Source viewer configuration that also supplies the annotation model DocViewer connects to each
 * DocContent it installs; returning null means no model is used.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public abstract class DocSourceViewerConfiguration extends SourceViewerConfiguration {

    public abstract IAnnotationModel getAnnotationModel(DocContent docContent);

}
