/*
 * Configures the JFace source viewer used by the DSQL script editor. Annotations come from the
 * editor's own annotation model, with a script-specific hover for the ruler, while text hovers use
 * the default JFace hover. Content assist runs a script processor on the default content type,
 * with colored labels and auto-activation. Its detail popups use a default information control
 * whose presenter turns on word wrap.
 */
package org.talend.transform.dsql.script.editor.viewer;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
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
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.script.editor.annotations.DsqlScriptAnnotationHover;
import org.talend.transform.dsql.script.editor.content.DsqlScriptEditorContentAssistProcessor;

public class DsqlScriptEditorSourceViewerConfiguration extends DefaultDocSourceViewerConfiguration {

    private DsqlScriptEditor editor;

    public DsqlScriptEditorSourceViewerConfiguration(DsqlScriptEditor editor, DocStyleProvider styleProvider) {
        super(styleProvider);
        this.editor = editor;
    }

    @Override
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer){
        // A new hover is built on each call, and every one is bound to the same editor.
        return new DsqlScriptAnnotationHover(this.editor);
    }

    @Override
    public IAnnotationModel getAnnotationModel(DocContent input) {
        // The input argument is ignored, so every input shares the editor's single annotation
        // model and the editor's annotations show in this viewer.
        return this.editor.getAnnotations().getAnnotationModel();
    }

    @Override
    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
        return new DefaultTextHover(sourceViewer);
    }

    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        ContentAssistant contentAssistant = new ContentAssistant();

        // Partitioning must match the viewer's configured partitioning so that offsets map to the
        // right content type.
        contentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

        IContentAssistProcessor processor = new DsqlScriptEditorContentAssistProcessor(this.editor);
        // Only the default content type gets a processor, so any other partition type gets no
        // proposals.
        contentAssistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
        contentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));

        contentAssistant.enableColoredLabels(true);

        // One flag drives both auto-activation and whether a proposal's trigger characters apply
        // it.
        boolean autoActivationEnabled = true;
        contentAssistant.enableAutoActivation(autoActivationEnabled);
        contentAssistant.enableCompletionProposalTriggerChars(autoActivationEnabled);

        return contentAssistant;
    }

    @Override
    public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
        return new IInformationControlCreator() {
            public IInformationControl createInformationControl(Shell parent) {
                // Each popup gets a fresh control that uses the presenter below.
                return new DefaultInformationControl(parent, new DsqlPresentationPresenter());
            }
        };
    }

    private static class DsqlPresentationPresenter implements DefaultInformationControl.IInformationPresenter,
            DefaultInformationControl.IInformationPresenterExtension {

        public String updatePresentation(Drawable drawable, String hoverInfo, TextPresentation presentation, int maxWidth, int maxHeight) {
            // The cast assumes the information control draws into a StyledText. The presentation
            // is left unstyled and the text is returned unchanged.
            StyledText styledText = (StyledText) drawable;
            styledText.setWordWrap(true);
            return hoverInfo;
        }

        /**
         * In this Display-based overload there is no widget to wrap, so the text is returned as
         * given.
         */
        public String updatePresentation(Display display, String hoverInfo, TextPresentation presentation, int maxWidth, int maxHeight) {
            return hoverInfo;
        }
    }

}
