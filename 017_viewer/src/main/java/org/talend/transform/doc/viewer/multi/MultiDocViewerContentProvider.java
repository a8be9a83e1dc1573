package org.talend.transform.doc.viewer.multi;

import org.talend.transform.doc.viewer.DocContent;

/**
 * Used to provide content for multiple DocViewer
 */
public interface MultiDocViewerContentProvider {
	Object[] getDocs(Object input);

	/**
	 * The ID keys the viewer's maps, so each doc needs a distinct ID.
	 */
	String getDocId(Object doc);

	DocContent getDocContent(Object doc);
}
