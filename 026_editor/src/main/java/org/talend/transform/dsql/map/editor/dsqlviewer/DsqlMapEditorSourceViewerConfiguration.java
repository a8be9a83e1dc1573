/*
 * Configures source viewers that edit one DSQL fragment type in the map editor. The annotation
 * hover and annotation model come from the editor, the model chosen by this viewer's fragment
 * type, and the text hover is the default one. A content assistant is built on each request unless
 * the fragment type is virtual. It is wired to the same information control creator, whose
 * presenter turns on word wrap and returns hover text unchanged.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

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
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.annotations.DsqlMapElemAnnotationHover;
import org.talend.transform.dsql.map.editor.content.DsqlFragmentContentAssistProcessor;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;

public class DsqlMapEditorSourceViewerConfiguration extends DefaultDocSourceViewerConfiguration {
	
	private DsqlMapEditorApi editor;
	/**
	 * Decides which annotation set backs the viewer and whether content assist is offered.
	 */
	private DsqlFragments.FragmentType type;

	public DsqlMapEditorSourceViewerConfiguration(DsqlMapEditorApi editor, DsqlFragments.FragmentType type, DocStyleProvider styleProvider) {
		super(styleProvider);
		this.editor = editor;
		this.type = type;
	}
	
	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new DsqlMapElemAnnotationHover(this.editor);
	}
	
	@Override
	public IAnnotationModel getAnnotationModel(DocContent input) {
		// The model comes from the editor, keyed by this viewer's fragment type; the input
		// document argument is not used.
		return this.editor.getDsqlMapElemAnnotations(this.type).getAnnotationModel();
	}
	
	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return new DefaultTextHover(sourceViewer);
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// Virtual fragment types get no content assistant.
		if (type.isVirtual()) {
			return null;
		}
		
		ContentAssistant contentAssistant = new ContentAssistant();

		DsqlFragmentContentAssistProcessor contentAssistProcessor = new DsqlFragmentContentAssistProcessor(this.editor);
		// Uses the viewer's own partitioning and registers the processor for the default content
		// type only.
		contentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		contentAssistant.setContentAssistProcessor(contentAssistProcessor, IDocument.DEFAULT_CONTENT_TYPE);

		contentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		contentAssistant.enableColoredLabels(true);

		// One preference controls both auto activation and trigger characters. It is read when the
		// assistant is built, so a change applies only to assistants built afterwards.
		boolean autoActivationEnabled = editor.getPreferences().isDsqlMapCompletionProposalsAutoActivationEnabled();
		contentAssistant.enableAutoActivation(autoActivationEnabled);
		contentAssistant.enableCompletionProposalTriggerChars(autoActivationEnabled);

		return contentAssistant;
	}
	
	@Override
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		return new IInformationControlCreator() {
			@Override
			public IInformationControl createInformationControl(Shell parent) {
				// Each request creates a new control that uses the word-wrapping presenter.
				return new DefaultInformationControl(parent, new DsqlPresentationPresenter());
			}
		};
	}
	
	private static class DsqlPresentationPresenter implements DefaultInformationControl.IInformationPresenter,
			DefaultInformationControl.IInformationPresenterExtension {

		@Override
		public String updatePresentation(Drawable drawable, String hoverInfo, TextPresentation presentation, int maxWidth,
				int maxHeight) {
			((StyledText) drawable).setWordWrap(true);
			// Only the wrapping changes: the hover text is returned as given and the presentation
			// gets no styles.
			return hoverInfo;
		}

		@Override
		public String updatePresentation(Display display, String hoverInfo, TextPresentation presentation, int maxWidth,
				int maxHeight) {
			// The Display variant does nothing beyond returning the text.
			return hoverInfo;
		}
		
	}
}
