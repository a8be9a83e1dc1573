/*
 * Listener with empty bodies for both modification callbacks, so subclasses override only the one
 * they need.
 */
package org.talend.transform.doc.viewer;

public class DocContentModifyAdapter implements DocContentModifyListener {

    @Override
    public void modified(DocContent docContent) {
    }

    @Override
    public void modified(DocContent docContent, int start, int replaceLength, String newText) {
    }

}
