package org.talend.transform.dsql.map.editor.annotations;

import org.eclipse.jface.text.Position;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.annotations.AnnotationUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.fragments.virtual.OffsetMapping;

/**
 * <p>
 * Define annotations for the DSQL map element and utility methods to manage these annotations.
 * </p>
 * 
 */
public class DsqlMapElemAnnotations extends DsqlExprAnnotations {

	/** the dsql editor */
	private DsqlMapEditorApi editor;
	/** the annotation update context, mainly to get the document content used to compute positions */
	private AnnotationUpdateContext updateContext;
	/** The type of the viewer in which the annotations are displayed */
	private DsqlFragments.FragmentType viewerType;

	/**
	 * Constructor
	 * 
	 * @param editor
	 *            The editor
	 * @param viewerType
	 *            The type of the viewer in which the annotations are displayed
	 */
	public DsqlMapElemAnnotations(DsqlMapEditorApi editor, DsqlFragments.FragmentType viewerType) {
		this.editor = editor;
		this.viewerType = viewerType;
		// The editor also serves as the DsqlMapServices used by the fragment lexer. The context
		// keeps its own DocContent, separate from the viewer's document.
		updateContext = new AnnotationUpdateContext(editor);
	}

	/**
	 * @see org.talend.transform.dsql.map.editor.annotations.DsqlAnnotations#getDocContent()
	 */
	@Override
	protected DocContent getDocContent() {
		return updateContext.getDocContent();
	}

	/**
	 * @see org.talend.transform.dsql.map.editor.annotations.DsqlAnnotations#getPosition(org.talend.maplang.el.parser.Location)
	 */
	@Override
	protected Position getPosition(Location location) {
		Position position = super.getPosition(location);
		// A null position stays null. Adaptation happens only when the viewer shows the model
		// while the errors refer to a virtual fragment.
		return position != null && updateContext.needToAdapt() ? updateContext.adapt(position) : position;
	}

	/**
	 * <p>
	 * Update the annotations from the fragment errors for the given mapElem
	 * </p>
	 * 
	 * @param mapElem
	 */
	public void updateAnnotations(DSQLMapElem mapElem) {
		// clean all existing annotation
		getAnnotationModel().removeAllAnnotations();
		DsqlFragments dsqlFragments = editor.getDsqlFragments();
		// An element without fragment errors leaves the model empty, since it was cleared above.
		if (dsqlFragments.hasFragmentErrors(mapElem)) {
			DsqlFragments.FragmentType fragmentType = dsqlFragments.getFragmentType(mapElem);
			FragmentErrors fragmentErrors = dsqlFragments.getFragmentErrors(mapElem, fragmentType);
			if (fragmentErrors != null) {
				// compte the position
				updateContext.startUpdate(mapElem, fragmentType);
				// add annotation for all errors
				fragmentErrors.updateAnnotations(new AnnotationUpdater() {
					// Errors reported without a type are shown as error annotations.
					public void updateAnnotation(String message, Range range) {
						addAnnotation(DsqlMapElemAnnotations.DSQL_EXPR_ERROR, message, range);
					}

					public void updateAnnotation(String annotationType, String message, Range range) {
						addAnnotation(annotationType, message, range);
					}
				});
				// getPosition depends on the fragment text and type set by startUpdate, so all
				// addAnnotation calls must happen before this reset.
				updateContext.endUpdate();
			}
		}
	}

	/**
	 * <p>
	 * Inherits the information to get the document position. When the document used is viewer only with Model, we need
	 * to adapt the position
	 * </p>
	 * 
	 * @see DsqlMapElemAnnotations#getPosition(Location)
	 */
	private class AnnotationUpdateContext {
		/** The current map element */
		private DSQLMapElem mapElem;
		/** The current viewer type used */
		private DsqlFragments.FragmentType fragmentType;
		/** The document content which can be lex the text which match with the current fragment type */
		private DocContent docContent;

		public AnnotationUpdateContext(DsqlMapServices services) {
			docContent = new DocContent();
			// create a fragment lexer
			docContent.setLexer(new FragmentLexerImpl(services));
		}

		/**
		 * @return the document content to update for annotations regarding the current text and fragment type
		 */
		public DocContent getDocContent() {
			return docContent;
		}

		public void startUpdate(DSQLMapElem mapElem, DsqlFragments.FragmentType fragmentType) {
			this.mapElem = mapElem;
			this.fragmentType = fragmentType;
			// The fragment of the error's own type is loaded so that error locations and token
			// lengths match that text.
			String fragment = editor.getDsqlFragments().getFragment(mapElem, fragmentType);
			// compute annotation regarding with fragment content and frament type
			docContent.set(fragment);
		}

		/**
		 * @return if the position must be adapted
		 */
		public boolean needToAdapt() {
			// occurs the adapt when viewer type is MODEL and fragment type is a virtual
			if (viewerType == DsqlFragments.FragmentType.MODEL && fragmentType.isVirtual()
					&& editor.getDsqlFragments().getFragmentModel(mapElem)
							.hasVirtualFragment(DsqlFragments.FragmentType.VIRTUAL_ROOT)) {
				// fragmentType is null outside an update, so needToAdapt must only be called
				// between startUpdate and endUpdate.
				return true;
			}
			return false;
		}

		/**
		 * Adapt the given position to the offsets of the model.
		 * 
		 * @param position
		 *            The positon to adapt
		 * @return the adapt position
		 */
		public Position adapt(Position position) {
			FragmentModel fragmentModel = editor.getDsqlFragments().getFragmentModel(mapElem);
			OffsetMapping offsetMapping = fragmentModel.getOffsetMapping();
			// The virtual range is mapped end to end. For example, offset 10 with length 4 gives
			// (10, 14). If the mapping returns {20, 26}, the result is Position(20, 6).
			int[] newOffsets = offsetMapping.getModelOffsets(position.getOffset(), position.getOffset()
					+ position.getLength());
			if (newOffsets != null && newOffsets.length == 2) {
				return new Position(newOffsets[0], newOffsets[1] - newOffsets[0]);
			}
			// A range the mapping cannot convert keeps its virtual-fragment offsets.
			return position;
		}

		public void endUpdate() {
			// clear value
			mapElem = null;
			fragmentType = null;
			// Drops the fragment text so it is not kept between updates.
			docContent.set("");
		}
	}

}
