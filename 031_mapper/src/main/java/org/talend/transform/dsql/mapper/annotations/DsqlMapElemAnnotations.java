/*
 * Maintains the annotation model of one DSQL fragment viewer, filling it from the errors and
 * warnings recorded for a map element. updateAnnotations clears the model and then reports errors,
 * and for a MODEL viewer the model warnings as well. Each report is bracketed by startUpdate and
 * endUpdate on a private AnnotationUpdateContext, which loads the fragment text into the
 * DocContent served by getDocContent and tells getPosition whether to remap positions. Remapping
 * happens only in a MODEL viewer that reports a virtual fragment while the fragment model has a
 * virtual root, and it converts offsets through the model's OffsetMapping.
 */
package org.talend.transform.dsql.mapper.annotations;

import org.eclipse.jface.text.Position;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.annotations.AnnotationUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.fragments.virtual.OffsetMapping;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotations;

public class DsqlMapElemAnnotations extends DsqlExprAnnotations {

	private DsqlMapperServices mapperServices;

	/**
	 * Per-update state, meaningful only between startUpdate and endUpdate; the same instance is
	 * reused for every update.
	 */
	private AnnotationUpdateContext updateContext;

	/**
	 * Fragment type of the viewer this instance serves; it decides both whether warnings are
	 * reported and whether positions may be remapped.
	 */
	private FragmentType viewerType;

	/**
	 * Constructor.
	 *
	 * @param mapperServices
	 *            the DSQL Mapper services
	 * @param viewerType
	 *            the viewer type.
	 */
	public DsqlMapElemAnnotations(DsqlMapperServices mapperServices, FragmentType viewerType) {
		super();
		this.mapperServices = mapperServices;
		this.viewerType = viewerType;
		this.updateContext = new AnnotationUpdateContext(mapperServices);
	}

	@Override
	protected DocContent getDocContent() {
		return updateContext.getDocContent();
	}

	@Override
	protected Position getPosition(Location location) {
		Position position = super.getPosition(location);
		// A null position from the superclass passes through unchanged and is never remapped.
		return updateContext.needToAdapt() && position != null ? updateContext.adapt(position) : position;
	}

	/**
	 * Update the annotations of the current DSQL mapElem.
	 *
	 * @param mapElem
	 *            the current DSQL mapElem.
	 */
	public synchronized void updateAnnotations(DSQLMapElem mapElem) {
		// Clearing first means an element with no issues leaves the viewer with no annotations at
		// all, rather than the previous element's.
		getAnnotationModel().removeAllAnnotations();
		DsqlFragments dsqlFragments = mapperServices.getDsqlFragments();
		AnnotationUpdater annotationUpdater = new AnnotationUpdater() {

			@Override
			public void updateAnnotation(String type, String message, Range range) {
				addAnnotation(type, message, range);
			}

			@Override
			public void updateAnnotation(String message, Range range) {
				// Messages reported without a type are added as expression errors.
				addAnnotation(DSQL_EXPR_ERROR, message, range);
			}
		};
		if (dsqlFragments.hasFragmentErrors(mapElem)) {
			FragmentType fragmentType = dsqlFragments.getFragmentType(mapElem);
			FragmentErrors fragmentErrors = dsqlFragments.getFragmentErrors(mapElem, fragmentType);
			if (fragmentErrors != null) {
				updateContext.startUpdate(mapElem, fragmentType);
				// The finally block resets the context even if reporting throws, so later position
				// lookups are not remapped against a stale element.
				try {
					fragmentErrors.updateAnnotations(annotationUpdater);
				} finally {
					updateContext.endUpdate();
				}
			}
		}
		// Warnings are added only by the MODEL viewer; other viewers show errors alone.
		if (viewerType == FragmentType.MODEL) {
			FragmentModel fragmentModel = dsqlFragments.getFragmentModel(mapElem);
			if (fragmentModel != null && fragmentModel.hasFragmentWarnings()) {
				updateContext.startUpdate(mapElem, FragmentType.MODEL);
				try {
					fragmentModel.getFragmentWarnings().updateWarningAnnotations(annotationUpdater);
				} finally {
					updateContext.endUpdate();
				}
			}
		}
	}

	private class AnnotationUpdateContext {

		private DSQLMapElem mapElem;

		private FragmentType fragmentType;

		private DocContent docContent;

		/**
		 * The DocContent and its lexer in LEXER mode are created once; each update replaces its
		 * text and endUpdate empties it.
		 */
		public AnnotationUpdateContext(DsqlMapServices dsqlMapServices) {
			this.docContent = new DocContent();
			this.docContent.setLexer(new FragmentLexerImpl(dsqlMapServices, FragmentLexerImpl.Mode.LEXER));
		}

		public DocContent getDocContent() {
			return docContent;
		}

		/**
		 * Loads the text of the fragment being reported, so the document content served by
		 * getDocContent matches the fragment whose issues are added.
		 */
		public void startUpdate(DSQLMapElem mapElem, FragmentType fragmentType) {
			this.mapElem = mapElem;
			this.fragmentType = fragmentType;
			String fragment = mapperServices.getDsqlFragments().getFragment(mapElem, fragmentType);
			this.docContent.set(fragment);
		}

		public boolean needToAdapt() {
			// True only when this viewer shows the model, the reported fragment type is virtual,
			// and the element's fragment model has a virtual root fragment.
			if (viewerType == FragmentType.MODEL && fragmentType.isVirtual()) {
				if (mapperServices.getDsqlFragments().getFragmentModel(mapElem)
						.hasVirtualFragment(FragmentType.VIRTUAL_ROOT)) {
					return true;
				}
			}
			return false;
		}

		public Position adapt(Position pos) {
			FragmentModel fragmentModel = mapperServices.getDsqlFragments().getFragmentModel(mapElem);
			OffsetMapping offsetMapping = fragmentModel.getOffsetMapping();
			// Example: a position at offset 10 with length 5 asks for the model offsets of 10 and
			// 15; a result of [40, 46] gives Position(40, 6). A null result, or one that is not
			// exactly two entries long, keeps the original position.
			int[] modelOffsets = offsetMapping.getModelOffsets(pos.getOffset(), pos.getOffset() + pos.getLength());
			return modelOffsets != null && modelOffsets.length == 2
					? new Position(modelOffsets[0], modelOffsets[1] - modelOffsets[0])
					: pos;
		}

		public void endUpdate() {
			this.mapElem = null;
			this.fragmentType = null;
			this.docContent.set("");
		}
	}
}
