/*
 * Receives callbacks when a DocViewer is added to or removed from the tabbed viewer.
 */
package org.talend.transform.doc.viewer.multi;

import org.talend.transform.doc.viewer.DocViewer;

public interface MultiDocViewerListener {
    void onDocViewerAdded(DocViewer docViewer);

    void onDocViewerRemoved(DocViewer docViewer);
}
