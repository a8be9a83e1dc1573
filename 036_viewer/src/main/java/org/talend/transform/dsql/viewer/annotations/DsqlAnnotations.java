/*
 * Manages error and warning annotations for a DSQL source viewer. Subclasses supply the document,
 * the annotation preferences and the colors, and this class turns parser ranges into text
 * positions and adds them to one annotation model. setupSourceViewerDecorationSupport must be
 * called to show the annotations in a viewer; dispose then uninstalls the decoration and releases
 * the shared colors.
 */
package org.talend.transform.dsql.viewer.annotations;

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
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.viewer.DsqlSharedTextColors;
import org.talend.transform.dsql.viewer.DsqlViewerActivator;

public abstract class DsqlAnnotations {

    /**
     * The one model that every added annotation goes into; callers get it through
     * getAnnotationModel to attach it to a viewer.
     */
    private AnnotationModel annotationModel = new AnnotationModel();

    private IAnnotationAccess annotationAccess = new DefaultMarkerAnnotationAccess();

    private ISharedTextColors sharedTextColors;

    /**
     * Caches one color for each annotation type, so each RGB is converted to a Color only once.
     */
    private ColorRegistry colorRegistry = new ColorRegistry();

    protected DsqlAnnotations() {
    }

    public AnnotationModel getAnnotationModel() {
        return annotationModel;
    }

    public IAnnotationAccess getAnnotationAccess() {
        return annotationAccess;
    }

    public void clearAllAnnotations() {
        annotationModel.removeAllAnnotations();
    }

    /**
     * Skips the annotation without error when the message, the range or its begin location is
     * null, or when the location cannot be mapped to an offset.
     */
    protected void addAnnotation(String annoType, String message, Range range) {
        if (message == null || range == null || range.getBeginLocation() == null) {
            // ignore
            return;
        }

        Annotation anno = new Annotation(annoType, false, message);
        // Only the begin location is used; the end of the range is ignored, and the highlighted
        // length comes from the token found at the offset.
        Position p = getPosition(range.getBeginLocation());
        // add annotation if we can find the correct position
        if (p != null) {
            annotationModel.addAnnotation(anno, p);
        }
    }

    protected abstract DocContent getDocContent();

    protected Position getPosition(Location start) {
        int line = start.getLine() - 1;
        int column = start.getColumn() - 1;
        try {
            DocContent docContent = getDocContent();
            ILineTracker lineTracker = docContent.getLineTracker();
            int offset = lineTracker.getLineOffset(line) + column;
            DocToken token = docContent.getTokenAtOffset(offset);
            // if can find the token, use its length
            if (token != null) {
                return new Position(offset, token.getLength());
            } else {
                return new Position(offset);
            }
        } catch (BadLocationException e) {
            return null;
        }
    }

    /**
     * Stays null until setupSourceViewerDecorationSupport runs; dispose checks for that.
     */
    private SourceViewerDecorationSupport sdc;

    /**
     * Builds the decoration support with this instance's annotation access and shared colors, then
     * lets configureSourceViewerDecorationSupport register preferences and install it.
     */
    public void setupSourceViewerDecorationSupport(SourceViewer sourceViewer) {
        sdc = new SourceViewerDecorationSupport(sourceViewer, null, annotationAccess, getSharedTextColors());
        configureSourceViewerDecorationSupport(sdc);
    }

    /**
     * Created lazily, so colors are allocated only once decoration is set up or a subclass asks
     * for them.
     */
    protected ISharedTextColors getSharedTextColors() {
        if (sharedTextColors == null) {
            sharedTextColors = new DsqlSharedTextColors();
        }
        return sharedTextColors;
    }

    protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport sdc) {
        sdc.setAnnotationPreference(getErrorAnnotationPreference());
        sdc.setAnnotationPreference(getWarningAnnotationPreference());

        // Install comes after both preferences are set, so the decoration reads their keys from
        // the plug-in store, whose defaults come from DsqlAnnotationPreferenceInitializer.
        sdc.install(DsqlViewerActivator.getDefault().getPreferenceStore());
    }

    protected abstract AnnotationPreference getErrorAnnotationPreference();

    protected abstract AnnotationPreference getWarningAnnotationPreference();

    /**
     * On the first request for a type, takes its RGB from the subclass and stores it; when the
     * subclass returns null, nothing is stored and the lookup is tried again on the next call.
     */
    public Color getAnnotationColor(String anoType) {
        if (!colorRegistry.hasValueFor(anoType)) {
            RGB anoColorRGB = getAnnotationRGB(anoType);
            if (anoColorRGB != null) {
                colorRegistry.put(anoType, anoColorRGB);
            }
        }
        return colorRegistry.get(anoType);
    }

    protected abstract RGB getAnnotationRGB(String anoType);

    /**
     * Each part is released only if it was created: the shared colors lazily, the decoration
     * support through setupSourceViewerDecorationSupport.
     */
    public void dispose() {
        if (sharedTextColors != null) {
            sharedTextColors.dispose();
        }
        if (sdc != null) {
            sdc.uninstall();
            sdc.dispose();
        }
    }

}
