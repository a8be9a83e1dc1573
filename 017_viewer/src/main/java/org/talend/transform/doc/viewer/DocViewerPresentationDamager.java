/*
 * Presentation damager for DocContent that marks the entire document, from offset 0 to its length,
 * as damaged on every change, so the whole text is presented again regardless of the partition or
 * the event. setDocument accepts only a DocContent and throws DocViewerException for any other
 * document class.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.presentation.IPresentationDamager;

public class DocViewerPresentationDamager implements IPresentationDamager {

    private DocContent docContent;

    protected DocContent getDocContent() {
        return docContent;
    }

    public void setDocument(IDocument document) {
        if (document instanceof DocContent) {
            this.docContent = (DocContent) document;
        } else {
            throw new DocViewerException(Messages.getMessage("DocViewer.invalidDocumentClass", document.getClass())); //$NON-NLS-1$
        }
    }

    public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
        // The whole document is always reported as damaged
        return new Region(0, docContent.getLength());
    }

}
