/*
 * Supplies hover text for the editor's annotation ruler. It takes the map element currently being
 * edited and asks the editor's fragment store for that element's errors. It then returns the
 * message recorded for the hovered line.
 */
package org.talend.transform.dsql.map.editor.annotations;

import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragments;
import org.talend.transform.dsql.map.editor.fragments.FragmentErrors;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlAnnotationHover implements IAnnotationHover {

    private DsqlMapEditorApi editor;

    public DsqlAnnotationHover(DsqlMapEditorApi editor) {
        super();
        this.editor = editor;
    }

    @Override
    public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
        DSQLMapElem mapElem = editor.getCurrentFragmentMapElem();
        if (mapElem != null) {
            DsqlFragments dsqlFragments = editor.getDsqlFragments();
            if (dsqlFragments.hasFragmentErrors(mapElem)) {
                FragmentErrors fragmentError = dsqlFragments.getFragmentErrors(mapElem);
                if (fragmentError.hasError(lineNumber)) {
                    return fragmentError.getErrorMessage(lineNumber);
                }
            }
        }
        // Null means no hover: there is no current element, the element has no errors, or the line
        // has no error.
        return null;
    }

}
