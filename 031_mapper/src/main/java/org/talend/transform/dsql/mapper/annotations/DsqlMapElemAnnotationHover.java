/*
 * Supplies hover text for an annotation ruler line by reading the issues recorded for the mapper's
 * current fragment map element. getHoverInfo first uses resolveFragmentType to pick which fragment
 * the viewer shows. It then looks up the error for the hovered line in that fragment and, for the
 * model fragment only, the warning from the fragment model, and returns whatever it found.
 */
package org.talend.transform.dsql.mapper.annotations;

import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.fragments.FragmentWarnings;
import org.talend.transform.dsql.mapper.DsqlMapperServices;

/**
 * Annotation hover that provides the error and warning messages of the current DSQL fragment map element.
 *
 */
public class DsqlMapElemAnnotationHover implements IAnnotationHover {

	/**
	 * Gives access to the current fragment element and to the fragments service; both are read
	 * again on every hover, so the text always follows the element that is current at that moment.
	 */
	private DsqlMapperServices mapperServices;

	/**
	 * Constructor.
	 *
	 * @param editor
	 *            the editor.
	 */
	public DsqlMapElemAnnotationHover(DsqlMapperServices editor) {
		this.mapperServices = editor;
	}

	@Override
	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		// Null is returned below when there is no current element, when the element has no
		// fragment issues, or when neither an error nor a warning exists for the hovered line.
		DSQLMapElem mapElem = mapperServices.getCurrentFragmentMapElem();
		if (mapElem != null) {
			DsqlFragments dsqlFragments = mapperServices.getDsqlFragments();
			if (dsqlFragments.hasFragmentIssues(mapElem)) {
				FragmentType fragmentType = resolveFragmentType(sourceViewer, dsqlFragments, mapElem);
				String errorMessage = null;
				String warningMessage = null;
				FragmentErrors fragmentError = dsqlFragments.getFragmentErrors(mapElem, fragmentType);
				if (fragmentError != null && fragmentError.hasError(lineNumber)) {
					errorMessage = fragmentError.getErrorMessage(lineNumber);
				}
				// Warnings come from the fragment model and are only shown for the MODEL
				// fragment type, so one line there can show both an error and a warning.
				FragmentModel fragmentModel = dsqlFragments.getFragmentModel(mapElem);
				if (fragmentType == FragmentType.MODEL && fragmentModel != null) {
					FragmentWarnings fragmentWarnings = fragmentModel.getFragmentWarnings();
					if (fragmentWarnings != null) {
						warningMessage = fragmentWarnings.getWarningMessage(lineNumber);
					}
				}
				// With both messages the error comes first and the warning follows after a
				// newline, so a single hover shows both.
				if (errorMessage != null && warningMessage != null) {
					return errorMessage + "\n" + warningMessage;
				} else if (errorMessage != null) {
					return errorMessage;
				} else if (warningMessage != null) {
					return warningMessage;
				}
			}
		}
		return null;
	}

	private FragmentType resolveFragmentType(ISourceViewer sourceViewer, DsqlFragments dsqlFragments, DSQLMapElem mapElem) {
		// Identity comparison: a viewer whose annotation model is the very model held by the MODEL
		// annotations is treated as showing the model fragment, and any other viewer falls back to
		// the element's own fragment type.
		if (sourceViewer
				.getAnnotationModel() == mapperServices.getDsqlMapElemAnnotations(FragmentType.MODEL).getAnnotationModel()) {
			return FragmentType.MODEL;
		}
		return dsqlFragments.getFragmentType(mapElem);
	}
}
