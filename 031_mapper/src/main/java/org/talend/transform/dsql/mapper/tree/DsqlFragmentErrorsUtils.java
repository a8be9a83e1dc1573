package org.talend.transform.dsql.mapper.tree;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;

final class DsqlFragmentErrorsUtils {

    private DsqlFragmentErrorsUtils() {
        super();
    }

    /**
     * Return the annotation type of the fragment.
     * 
     * @param fragments the fragments map
     * @param mapElem the model element
     * @return the error type, <code>null</code> if there is no error
     */
    static DsqlExprAnnotationType getEffectiveAnnotationType(DsqlFragments fragments, DSQLMapElem mapElem) {
        DsqlFragments.FragmentType fragmentType = fragments.getFragmentType(mapElem);
        FragmentErrors fragmentErrors = fragments.getFragmentErrors(mapElem, fragmentType);
        DsqlExprAnnotationType annotationType = fragmentErrors != null ? fragmentErrors.getType() : null;
        if (annotationType != DsqlExprAnnotationType.ERROR) {
            // No Error as priority
            FragmentModel fragmentModel = fragments.getFragmentModel(mapElem);
            // A non-error type from the fragment errors is returned unchanged, even if the model
            // also has warnings.
            if (fragmentModel != null && fragmentModel.hasFragmentWarnings()
                    && annotationType == null) {
                // Warning
                annotationType = DsqlExprAnnotationType.WARNING;
            }
        }
        return annotationType;
    }
}
