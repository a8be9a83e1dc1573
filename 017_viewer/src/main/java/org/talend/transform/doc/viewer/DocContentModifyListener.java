/*
 * Callbacks that DocContent calls after a whole-text set or a range replace.
 */
package org.talend.transform.doc.viewer;

public interface DocContentModifyListener {

    void modified(DocContent docContent);
    
    void modified(DocContent docContent, int start, int replaceLength, String newText);
}
