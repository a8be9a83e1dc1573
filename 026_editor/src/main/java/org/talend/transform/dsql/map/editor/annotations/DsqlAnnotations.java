package org.talend.transform.dsql.map.editor.annotations;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.editor.utils.DsqlSharedTextColors;

/**
 * Define annotations for a document and utility methods to manage these annotations.
 * 
 */
public abstract class DsqlAnnotations {

	/** The annotation model for the document */
	private AnnotationModel annotationModel;
	/** The annotation access */
	private IAnnotationAccess annotationAccess;

	/** Shared text colors to use */
	private ISharedTextColors sharedTextColors;
	/** The supports using which we can display the annotations */
	private SourceViewerDecorationSupport sourceViewerDecorationSupport;

	/** The color registry for annotations */
	private ColorRegistry colorRegistry;

	/**
	 * Constructor
	 */
	protected DsqlAnnotations() {
		annotationModel = new AnnotationModel();
		annotationAccess = new DefaultMarkerAnnotationAccess();
		colorRegistry = new ColorRegistry();
	}

	/**
	 * @return the annotationModel
	 */
	public AnnotationModel getAnnotationModel() {
		return annotationModel;
	}

	/**
	 * @return the annotationAccess
	 */
	public IAnnotationAccess getAnnotationAccess() {
		return annotationAccess;
	}

	/**
	 * Removes all annotations from the annotation model
	 */
	public void clearAllAnnotations() {
		annotationModel.removeAllAnnotations();
	}

	/**
	 * <p>
	 * Add an annotation into the annotation model for the given annotationType, message and range
	 * </p>
	 * 
	 * @param annotationType
	 * @param message
	 * @param range
	 */
	protected void addAnnotation(String annotationType, String message, Range range) {
		// Annotations without a message or a begin location are dropped silently. Only the begin
		// location is used; the length comes from the token found there, not from the range end.
		if (message == null || range == null || range.getBeginLocation() == null) {
			return;
		}
		Annotation ann = new Annotation(annotationType, false, message);
		// init annotation position
		Position position = getPosition(range.getBeginLocation());
		// A null position means the location lies outside the current document content, so nothing
		// is added.
		if (position != null) {
			annotationModel.addAnnotation(ann, position);
		}
	}

	/**
	 * @return the document content to update for annotations
	 */
	protected abstract DocContent getDocContent();

	/**
	 * <p>
	 * Returns the position from the given location (1-based line and column). The length of the position is the
	 * length of the token found at the computed offset, if any.
	 * </p>
	 * 
	 * @param location
	 * @return the position, or null if the location is outside the document
	 */
	protected Position getPosition(Location location) {
		int line = location.getLine() - 1;
		int column = location.getColumn() - 1;
		try {
			DocContent content = getDocContent();
			// get offset position from line/character
			ILineTracker lineTracker = content.getLineTracker();
			// A line past the end of the document throws BadLocationException, which yields null,
			// so addAnnotation skips it. The column is not checked against the line length.
			int lineOffset = lineTracker.getLineOffset(line);
			int offset = lineOffset + column;
			// get token at offset to get the lenght of position
			DocToken token = content.getTokenAtOffset(offset);
			if (token != null) {
				return new Position(offset, token.getLength());
			}
			// With no token at the offset, the position has length 0.
			return new Position(offset);
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * <p>
	 * Setup {@link SourceViewerDecorationSupport} which must used for the given source viewer to display the
	 * annotations.
	 * </p>
	 * 
	 * @param viewer
	 *            The source viewer to use
	 */
	public void setupSourceViewerDecorationSupport(SourceViewer viewer) {
		// The support draws annotations through annotationAccess and the shared colors, and keeps
		// them until dispose.
		sourceViewerDecorationSupport = new SourceViewerDecorationSupport(viewer, null, annotationAccess,
				getSharedTextColors());
		configureSourceViewerDecorationSupport(sourceViewerDecorationSupport);
	}

	/**
	 * @return the shared text colors to use
	 */
	protected ISharedTextColors getSharedTextColors() {
		// Created once on first use and reused. It is disposed in dispose only if it was ever
		// created.
		if (sharedTextColors == null) {
			sharedTextColors = new DsqlSharedTextColors();
		}
		return sharedTextColors;
	}

	/**
	 * Configure the given source viewer decoration support.
	 * 
	 * @param sourceViewerDecorationSupport
	 */
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport sourceViewerDecorationSupport) {
		// Both preferences must be set before install, so that install reads their keys from the
		// preference store.
		sourceViewerDecorationSupport.setAnnotationPreference(getErrorAnnotationPreference());
		sourceViewerDecorationSupport.setAnnotationPreference(getWarningAnnotationPreference());
		sourceViewerDecorationSupport.install(EditorsPlugin.getDefault().getPreferenceStore());
	}

	/**
	 * @return the preference for the error annotation
	 */
	protected abstract AnnotationPreference getErrorAnnotationPreference();

	/**
	 * @return the preference for the warning annotation
	 */
	protected abstract AnnotationPreference getWarningAnnotationPreference();

	/**
	 * @param annotationType
	 * @return the color registered for the given annotationType
	 */
	public Color getAnnotationColor(String annotationType) {
		// save the color into the registry in order to dispose correctly the color
		if (!colorRegistry.hasValueFor(annotationType)) {
			// When the subclass gives no RGB, nothing is registered, so this lookup is retried on
			// every call for that type.
			RGB rgb = getAnnotationRGB(annotationType);
			if (rgb != null) {
				colorRegistry.put(annotationType, rgb);
			}
		}
		return colorRegistry.get(annotationType);
	}

	/**
	 * @param annotationType
	 * @return the {@link RGB} color according the given annotationType
	 */
	protected abstract RGB getAnnotationRGB(String annotationType);

	/**
	 * Dispose
	 */
	public void dispose() {
		if (sharedTextColors != null) {
			sharedTextColors.dispose();
		}
		if (sourceViewerDecorationSupport != null) {
			// Uninstall first so the support detaches from the viewer and preference store before
			// its resources are released.
			sourceViewerDecorationSupport.uninstall();
			sourceViewerDecorationSupport.dispose();
		}
	}

}
