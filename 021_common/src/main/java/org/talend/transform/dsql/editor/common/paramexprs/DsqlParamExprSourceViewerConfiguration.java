/*
 * Configures the source viewer that shows one parameterized expression definition, on top of the
 * shared document viewer configuration. Error annotations, hovers and content assist all go
 * through the editor API given to the constructor. The annotation model comes from the editor's
 * annotation holder, and both the ruler hover and the text hover show those annotations. Content
 * assist uses a processor bound to the same editor API. Proposal details appear in an information
 * control whose presenter turns on word wrap and returns the text unchanged.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocStyleProvider;

/**
 * The source viewer configuration for SourceViewer, which displays the
 * Parameterized Expression definition and its errors
 */
public class DsqlParamExprSourceViewerConfiguration extends DefaultDocSourceViewerConfiguration {
	/**
	 * Editor API set once in the constructor and shared by every hover, annotation model and
	 * content assist processor this configuration builds.
	 */
	private DsqlParamExprEditorApi paramExprEditor; 

	/**
	 * Default constructor
	 * @param paramExprApi the Editor API to use
	 * @param styleProvider the provider of styles for tokens.
	 */
	public DsqlParamExprSourceViewerConfiguration(DsqlParamExprEditorApi paramExprApi, DocStyleProvider styleProvider) {
		super(styleProvider);
		paramExprEditor = paramExprApi;
	}

	/**
	 * Return the hover for annotations (the errors of the Parameterized Expression)
	 */
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		// A new hover object is built on each call, reading from the same editor API as the rest
		// of this configuration.
		return new DsqlParamExprAnnotationHover(paramExprEditor);
	}

    /**
     * Returns the annotations for Parameterized Expression errors
     */
    public IAnnotationModel getAnnotationModel(DocContent input) {
    	// The input argument is not used, so every document shown by this viewer gets the one
    	// model held by the editor's annotation holder.
    	return paramExprEditor.getDsqlParamExprAnnotations().getAnnotationModel();
    }

	/**
	 * Returns the {@link DefaultTextHover} to display errors of the Parameterized Expression
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		// The standard JFace text hover shows the messages of annotations at the hovered position,
		// which here are the expression errors from the model above.
		return new DefaultTextHover(sourceViewer);
	}


	/**
	 * A fresh assistant is built on each call, and its processor is registered only for the
	 * default content type of the configured partitioning. Colored labels, auto activation and
	 * proposal trigger characters are all switched on.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant contentAssistant = new ContentAssistant();
		ParamExprContentAssistProcessor contentAssistProcessor = new ParamExprContentAssistProcessor(paramExprEditor);
		contentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		contentAssistant.setContentAssistProcessor(contentAssistProcessor, IDocument.DEFAULT_CONTENT_TYPE);
		// Uses the creator defined below, so proposal detail text is word-wrapped.
		contentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		contentAssistant.enableColoredLabels(true);
		contentAssistant.enableAutoActivation(true);
		contentAssistant.enableCompletionProposalTriggerChars(true);
		return contentAssistant;
	}

	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, new DsqlPresentationPresenter());
			}
		};
	}

	/**
	 * Leaves the presentation without styles and returns the hover text as is; only the Drawable
	 * variant changes the widget, by turning on word wrap.
	 */
	private static class DsqlPresentationPresenter implements DefaultInformationControl.IInformationPresenter, DefaultInformationControl.IInformationPresenterExtension {

		@Override
		public String updatePresentation(Drawable drawable, String hoverInfo, TextPresentation presentation, int maxWidth, int maxHeight) {
			// The cast assumes the information control draws into a StyledText; any other Drawable
			// would raise a ClassCastException here.
			StyledText t = (StyledText) drawable;
			t.setWordWrap(true);
			return hoverInfo;
		}

		@Override
		public String updatePresentation(Display display, String hoverInfo, TextPresentation presentation, int maxWidth, int maxHeight) {
			return hoverInfo;
		}

	}
}
