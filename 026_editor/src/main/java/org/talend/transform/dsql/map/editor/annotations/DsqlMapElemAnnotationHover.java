/*
 * Builds the hover text for a ruler line by looking up the errors recorded for the fragment that
 * the editor currently shows.
 */
package org.talend.transform.dsql.map.editor.annotations;

import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;

/**
 * General AnnotationHover implementation, allows to show a hover information in case of annotations are present on the
 * editing text area.
 * 
 */
public class DsqlMapElemAnnotationHover implements IAnnotationHover {
	private DsqlMapEditorApi editor;

	public DsqlMapElemAnnotationHover(DsqlMapEditorApi editor) {
		this.editor = editor;
	}

	/**
	 * lineNumber is passed unchanged to FragmentErrors, so both must use the same line numbering.
	 * A null result, when there is no current element, no error set or no error on that line,
	 * shows no hover.
	 */
	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		DSQLMapElem mapElem = editor.getCurrentFragmentMapElem();
		if (mapElem != null) {
			DsqlFragments dsqlFragments = editor.getDsqlFragments();
			if (dsqlFragments.hasFragmentErrors(mapElem)) {
				// The element's current fragment type selects which of its error sets is
				// consulted.
				DsqlFragments.FragmentType fragmentType = dsqlFragments.getFragmentType(mapElem);
				FragmentErrors fragmentError = dsqlFragments.getFragmentErrors(mapElem, fragmentType);
				if (fragmentError != null) {
					if (fragmentError.hasError(lineNumber)) {
						return fragmentError.getErrorMessage(lineNumber);
					}
				}
			}
		}
		return null;
	}

}
