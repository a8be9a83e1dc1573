/*
 * Configures the JFace source viewer that shows a fragment's text or expression for one fragment
 * type. Annotations come from the mapper services' model for that type and are explained by a
 * map-element annotation hover. Text hovers use the default hover. Content assist is built on each
 * request unless the type is virtual. Proposal details and hovers appear in a default information
 * control whose presenter turns on word wrapping and leaves the text unchanged.
 */
package org.talend.transform.dsql.mapper.fragments;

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
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.annotations.DsqlMapElemAnnotationHover;
import org.talend.transform.dsql.mapper.content.DsqlFragmentContentAssistProcessor;

/**
 * Source Viewer configuration for displaying fragment contents (or expressions).
 */
public class DsqlMapperFragmentViewerConfiguration extends DefaultDocSourceViewerConfiguration {

	private DsqlMapperServices mapperServices;
	/**
	 * Fixed at construction; selects the annotation model and decides whether content assist
	 * exists.
	 */
	private DsqlFragments.FragmentType type;
	
	public DsqlMapperFragmentViewerConfiguration(
			DsqlMapperServices mapperServices, 
			DsqlFragments.FragmentType type,
			DocStyleProvider styleProvider) {
		super(styleProvider);
		this.mapperServices = mapperServices;
		this.type = type;
	}
	
    /**
     * A new hover object is created on each call, backed by the shared mapper services.
     */
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        return new DsqlMapElemAnnotationHover(mapperServices);
    }
    
    /**
     * The model depends only on this configuration's fragment type, so every input shown in this
     * viewer shares one annotation model.
     */
    public IAnnotationModel getAnnotationModel(DocContent input) {
		return mapperServices.getDsqlMapElemAnnotations(type).getAnnotationModel();
	}
	
	public ITextHover getTextHover(ISourceViewer sourceViewer,
			String contentType) {
		return new DefaultTextHover(sourceViewer);
	}
	
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// Returning null leaves the viewer without any content assistant, so completion cannot
		// open for virtual fragment types.
		if (type.isVirtual()) {
			// No content assist for virtual fragment
			return null;
		}
		ContentAssistant contentAssistant = new ContentAssistant();
		DsqlFragmentContentAssistProcessor contentAssistProcessor = new DsqlFragmentContentAssistProcessor(
				mapperServices);
		// Using the configured partitioning and the default content type routes every offset of an
		// unpartitioned document to the single processor.
		contentAssistant
				.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		contentAssistant
				.setContentAssistProcessor(contentAssistProcessor, IDocument.DEFAULT_CONTENT_TYPE);
		// Proposal detail popups reuse the wrapping information control below, so long
		// descriptions wrap instead of being cut off.
		contentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));

		contentAssistant.enableColoredLabels(true);
		// A single preference drives both automatic activation and trigger characters, and it is
		// read when the assistant is built.
		boolean autoActivationEnabled = mapperServices
				.getPreferences()
				.isDsqlMapCompletionProposalsAutoActivationEnabled();
		contentAssistant.enableAutoActivation(autoActivationEnabled);
		contentAssistant
				.enableCompletionProposalTriggerChars(autoActivationEnabled);

		return contentAssistant;
	}

	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		// A fresh control is created for each parent shell, always with the wrapping presenter.
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, new DsqlPresentationPresenter());
			}				
		};
    }
	
	/**
	 * Keeps the hover text as given and applies no styles to the presentation; its only effect is
	 * enabling word wrap.
	 */
	private static class DsqlPresentationPresenter implements DefaultInformationControl.IInformationPresenter,
			DefaultInformationControl.IInformationPresenterExtension {

		public String updatePresentation(Drawable drawable,
				String hoverInfo, TextPresentation presentation, int maxWidth,
				int maxHeight) {
			// The cast relies on the control handing its StyledText as the drawable; wrapping is
			// set before the text is returned.
			StyledText styledText = (StyledText)drawable;
			styledText.setWordWrap(true);
			return hoverInfo;
		}

		/**
		 * The Display-based variant returns the text without touching wrapping.
		 */
		public String updatePresentation(Display display, String hoverInfo,
				TextPresentation presentation, int maxWidth, int maxHeight) {
			return hoverInfo;
		}
		
	}
    
	
}
