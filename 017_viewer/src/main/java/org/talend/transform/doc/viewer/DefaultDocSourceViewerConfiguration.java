/*
 * Configures a doc viewer with a presentation reconciler for the default content type, no undo
 * manager and a new AnnotationModel per input. getPresentationReconciler pairs a
 * DocViewerPresentationDamager with a DocViewerPresentationRepairer that styles through the style
 * provider. The two factory methods and createDefaultStyleProvider are where a subclass swaps in
 * other parts.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

public class DefaultDocSourceViewerConfiguration extends DocSourceViewerConfiguration {
    
    private DocStyleProvider styleProvider;

    public DefaultDocSourceViewerConfiguration(DocStyleProvider styleProvider) {
        this.styleProvider = styleProvider;
    }
    
    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocSourceViewerConfiguration#getUndoManager(org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
        // Returning null leaves the viewer without undo support.
        return null;
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.doc.viewer.DocSourceViewerConfiguration#getPresentationReconciler(org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        // A new damager and repairer are built on each call, so each reconciler has its own
        // instances.
        PresentationReconciler presentationReconciler = new PresentationReconciler();
        presentationReconciler.setDamager(getDefaultPresentationDamager(), IDocument.DEFAULT_CONTENT_TYPE);
        presentationReconciler.setRepairer(getDefaultPresentationRepairer(), IDocument.DEFAULT_CONTENT_TYPE);
        return presentationReconciler;
    }

    /**
     * @return the styleProvider
     */
    protected DocStyleProvider getStyleProvider() {
        // A null provider from the constructor is replaced on first use by a
        // DefaultDocStyleProvider, and that same instance is kept afterwards.
        if (this.styleProvider == null) {
            this.styleProvider = createDefaultStyleProvider();
        }
        return this.styleProvider;
    }

    protected DocStyleProvider createDefaultStyleProvider() {
        return new DefaultDocStyleProvider();
    }

    protected IPresentationRepairer getDefaultPresentationRepairer() {
       return new DocViewerPresentationRepairer(getStyleProvider());
    }

    protected IPresentationDamager getDefaultPresentationDamager() {
        return new DocViewerPresentationDamager();
    }
    
    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocSourceViewerConfiguration#getAnnotationModel(org.talend.transform.doc.viewer.DocContent)
     */
    @Override
    public IAnnotationModel getAnnotationModel(DocContent input) {
        // Returns a new empty model on each call, so inputs do not share annotations.
        return new AnnotationModel();
    }

}
