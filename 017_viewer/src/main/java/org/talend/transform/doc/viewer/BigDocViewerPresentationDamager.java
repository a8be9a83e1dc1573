package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;

public class BigDocViewerPresentationDamager extends DocViewerPresentationDamager {

    @Override
    public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
        int offset = event.getOffset();
        int length = event.getLength();
        // An empty event length, as with an insertion, or one past the content is widened to the
        // rest of the content, from the event offset to its end.
        if (length == 0 || length > getDocContent().getLength()) {
            length = getDocContent().getLength() - offset;
        }
        return new Region(offset, length);
    }
}
