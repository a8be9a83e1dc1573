/*
 * A text store that can also return its whole content as one string.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.ITextStore;

public interface IDocStore extends ITextStore {
	String getContent();
}
