/*
 * Builds error annotations over the editor's DSQL script. Each update clears the model, then lets
 * the fragment errors of the given element report every error through a callback that adds an
 * annotation.
 */
package org.talend.transform.dsql.script.editor.annotations;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.annotations.AnnotationUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotations;

public class DsqlScriptEditorAnnotations extends DsqlExprAnnotations {
	
	private DsqlScriptEditor editor;

	public DsqlScriptEditorAnnotations(DsqlScriptEditor editor) {
		this.editor = editor;
	}

	@Override
	protected DocContent getDocContent() {
		return editor.getDsqlScript();
	}
	
	/**
	 * Synchronized so that two updates cannot interleave their clearing and re-adding. Everything
	 * is removed first, so an element without errors leaves the model empty.
	 */
	public synchronized void updateAnnotations(DSQLMapElem mapElem) {
		getAnnotationModel().removeAllAnnotations();
		DsqlFragments dsqlFragments = editor.getDsqlFragments();
		if (dsqlFragments.hasFragmentErrors(mapElem)) {
			FragmentType fragmentType = dsqlFragments.getFragmentType(mapElem);
			FragmentErrors fragmentErrors = dsqlFragments.getFragmentErrors(mapElem, fragmentType);
			if (fragmentErrors != null) {
				fragmentErrors.updateAnnotations(new AnnotationUpdater() {
					
					@Override
					public void updateAnnotation(String type, String message, Range range) {
						addAnnotation(type, message, range);
					}

					@Override
					public void updateAnnotation(String message, Range range) {
						addAnnotation(DSQL_EXPR_ERROR, message, range);
						
					}
				});
			}
		}
	}

}
