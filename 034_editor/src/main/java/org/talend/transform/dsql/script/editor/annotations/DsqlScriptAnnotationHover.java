/*
 * Supplies ruler hover text for the script editor by looking up the fragment errors of the element
 * being edited.
 */
package org.talend.transform.dsql.script.editor.annotations;

import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;

public class DsqlScriptAnnotationHover implements IAnnotationHover {

	private DsqlScriptEditor editor;

	public DsqlScriptAnnotationHover(DsqlScriptEditor editor) {
		this.editor = editor;
	}

	@Override
	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		// Returns the error message for the hovered line only when the element has errors for its
		// current fragment type and one falls on that line. Otherwise it returns null, and no
		// hover is shown.
		DSQLMapElem mapElem = editor.getEditedMapElem();
		DsqlFragments dsqlFragments = editor.getDsqlFragments();
		if (dsqlFragments.hasFragmentErrors(mapElem)) {
			FragmentType fragmentType = dsqlFragments.getFragmentType(mapElem);
			FragmentErrors fragmentError = dsqlFragments.getFragmentErrors(mapElem, fragmentType);
			// The errors object is checked for null before use, even though hasFragmentErrors was
			// true.
			if (fragmentError != null && fragmentError.hasError(lineNumber)) {
				return fragmentError.getErrorMessage(lineNumber);
			}
		}
		return null;
	}

}
