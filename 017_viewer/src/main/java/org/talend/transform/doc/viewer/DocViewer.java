/*
 * Wraps a JFace SourceViewer that shows a DocContent, optionally with a vertical ruler and an
 * enclosing bordered composite. The style provider, configuration, ruler configurer, editability
 * and input may be set before createControl, which builds the widget, applies the configuration
 * and installs any input already set; after that, setInput and setEditable act on the live viewer.
 * The configuration is created lazily from the style provider when none was set, and it supplies
 * the annotation model each time a document is installed. refreshAndSelect reinstalls the current
 * document on the UI thread and then applies a DocSelection.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class DocViewer {

    private Composite enclosingViewerCompo;

    private DocContent input;

    private SourceViewer viewer;

    private DocSourceViewerConfiguration viewerConfiguration;

    private DocStyleProvider styleProvider;

    private boolean editable = true;

    private VerticalRulerConfigurer verticalRulerConfigurer;

    public void setStyleProvider(DocStyleProvider styleProvider) {
        this.styleProvider = styleProvider;
    }

    public DocStyleProvider getStyleProvider() {
        return styleProvider;
    }

    /**
     * Creates the default provider lazily and stores it, so that dispose releases it too.
     */
    protected DocStyleProvider getOrCreateStyleProvider() {
        if (styleProvider == null) {
            styleProvider = createDefaultStyleProvider();
        }
        return styleProvider;
    }

    protected DocStyleProvider createDefaultStyleProvider() {
        return new DefaultDocStyleProvider();
    }

    public void setVerticalRulerConfigurer(VerticalRulerConfigurer configurer) {
        this.verticalRulerConfigurer = configurer;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (isViewerInitialized()) {
            viewer.setEditable(editable);
        }
    }

    public void setConfiguration(DocSourceViewerConfiguration configuration) {
        this.viewerConfiguration = configuration;
    }

    public SourceViewer getViewer() {
        return viewer;
    }

    public DocContent getInput() {
        return input;
    }

    /**
     * Set the document displayed by this viewer.
     * 
     * @throws DocViewerException
     * if input is null
     */
    public void setInput(DocContent input) {
        if (input == null) {
            throw new DocViewerException(Messages.getMessage("DocViewer.invalidNullInput")); //$NON-NLS-1$
        }

        this.input = input;
        // Before createControl the input is only stored, and createControl installs it later.
        if (isViewerInitialized()) {
            setInputDocument(input, false);
        }
    }

    protected boolean isViewerInitialized() {
        if (viewer == null || viewer.getTextWidget() == null || viewer.getTextWidget().isDisposed()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * init is true only for the first install from createControl, which calls setDocument
     * directly; otherwise the document is swapped through SetDocumentAndRepair. Any annotation
     * model is connected to the document before the document reaches the viewer.
     * viewerConfiguration is non-null here because the viewer only counts as initialized after
     * configureSourceViewer has called getConfiguration.
     */
    protected void setInputDocument(DocContent input, boolean init) {
        IAnnotationModel annotationModel = viewerConfiguration.getAnnotationModel(input);
        if (annotationModel != null) {
            annotationModel.connect(input);
        }

        // Replace the document in the viewer
        if (init) {
            if (annotationModel != null) {
                viewer.setDocument(input, annotationModel);
            } else {
                viewer.setDocument(input);
            }
        } else {
            SetDocumentAndRepair(input, annotationModel);
        }
    }

    public void refresh() {
        refreshAndSelect(null);
    }

    /**
     * Refresh the viewer and select the given text. Should be called after 'input' is changed.
     */
    public void refreshAndSelect(final DocSelection selection) {
        // Run later on the UI thread
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                // The widget may have been disposed between scheduling and running, so the check
                // is made inside the task.
                if (isViewerInitialized()) {
                    try {
                        // Reinstalls the same document and annotation model so that the viewer
                        // rebuilds its display; an ArrayIndexOutOfBoundsException thrown by this
                        // is ignored.
                        viewer.setDocument(viewer.getDocument(), viewer.getAnnotationModel());
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // ignored
                    }

                    // Insert empty text to refresh the widget, without notifying the content listeners
                    input.setNotificationBlocked(true);
                    try {
                        // With notifications blocked, DocContent neither retokenizes nor calls its
                        // listeners for this insert; the finally block clears the flag even if a
                        // selection call throws.
                        viewer.getTextWidget().insert(DocContent.EMPTY_CONTENT);

                        if (selection != null) {
                            viewer.getTextWidget().setFocus();

                            // One value sets a caret and two values select a range from offset to
                            // offset plus length, so offset 4 with length 3 selects 4 to 7. Longer
                            // arrays go to setSelectionRanges as offset/length pairs and are then
                            // scrolled into view.
                            if (selection.isSingleCaretSelection()) {
                                viewer.getTextWidget().setSelection(selection.getStartOffset());
                            } else if (selection.isSingleRangeSelection()) {
                                int start = selection.getOffset(0);
                                int end = start + selection.getLength(0);
                                viewer.getTextWidget().setSelection(start, end);
                            } else {
                                viewer.getTextWidget().setSelectionRanges(selection.getSelectionRanges());
                                viewer.getTextWidget().showSelection();
                            }

                            viewer.getTextWidget().setFocus();
                        }
                    } finally {
                        input.setNotificationBlocked(false);
                    }
                }

            }
        });
    }

    /**
     * Performs the same repair as refreshAndSelect, but runs at once for a newly set input
     * document.
     */
    protected void SetDocumentAndRepair(DocContent input, IAnnotationModel annotationModel) {
        try {
            viewer.setDocument(input, annotationModel);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }
        // Insert empty text to refresh the widget, without notifying the content listeners
        input.setNotificationBlocked(true);
        try {
            viewer.getTextWidget().insert(DocContent.EMPTY_CONTENT);
        } finally {
            input.setNotificationBlocked(false);
        }
    }

    /**
     * With a ruler configurer and SWT.BORDER, the viewer is placed in a bordered composite with
     * zero margins and is created without its own border, so a single border encloses both ruler
     * and text, and that composite is returned. Input set earlier is installed only after the
     * viewer is configured, because setInputDocument needs the configuration's annotation model.
     */
    public Control createControl(Composite parent, int style) {
        Composite parentCompo = parent;
        int viewerStyle = style;

        if (needEnclosingComposite(style)) {
            enclosingViewerCompo = new Composite(parent, SWT.BORDER);
            GridLayout layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            enclosingViewerCompo.setLayout(layout);

            parentCompo = enclosingViewerCompo;
            viewerStyle = style & ~SWT.BORDER;
        }

        viewer = createSourceViewer(parentCompo, viewerStyle);

        if (enclosingViewerCompo != null) {
            viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        }

        configureSourceViewer(viewer);

        if (input != null) {
            setInputDocument(input, true);
        }

        return enclosingViewerCompo != null ? enclosingViewerCompo : viewer.getControl();
    }

    /**
     * Valid only after createControl, since it otherwise reads the control of a viewer that does
     * not exist yet.
     */
    public Control getControl() {
        return enclosingViewerCompo != null ? enclosingViewerCompo : viewer.getControl();
    }

    protected boolean needEnclosingComposite(int style) {
        if (verticalRulerConfigurer != null && (style & SWT.BORDER) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A null ruler from getVerticalRuler gives a viewer without a vertical ruler.
     */
    protected SourceViewer createSourceViewer(Composite parent, int style) {
        return new SourceViewer(parent, getVerticalRuler(), style);
    }

    protected void configureSourceViewer(SourceViewer viewer) {
        viewer.configure(getConfiguration());
        viewer.setEditable(editable);
    }

    /**
     * The ruler is built only when a configurer is set; the configurer receives it here and can
     * keep it for later line number changes.
     */
    protected CompositeRuler getVerticalRuler() {
        CompositeRuler compositeRuler = null;

        if (verticalRulerConfigurer != null) {
            compositeRuler = new CompositeRuler();
            verticalRulerConfigurer.configure(compositeRuler);
        }

        return compositeRuler;
    }

    /**
     * Falls back to a default configuration built on the style provider, created once and reused
     * for every later annotation model lookup.
     */
    protected SourceViewerConfiguration getConfiguration() {
        if (viewerConfiguration == null) {
            viewerConfiguration = createDefaultConfiguration();
        }
        return viewerConfiguration;
    }

    protected DocSourceViewerConfiguration createDefaultConfiguration() {
        return new DefaultDocSourceViewerConfiguration(getOrCreateStyleProvider());
    }

    public void setFocus() {
        viewer.getTextWidget().setFocus();
    }

    /**
     * Releases only the style provider and the ruler configurer; the SWT controls are not disposed
     * here.
     */
    public void dispose() {
        if (this.styleProvider != null) {
            this.styleProvider.dispose();
        }

        if (this.verticalRulerConfigurer != null) {
            this.verticalRulerConfigurer.dispose();
        }
    }
}
