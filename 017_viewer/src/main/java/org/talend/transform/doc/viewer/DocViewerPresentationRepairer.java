/*
 * Builds the text presentation for a DocContent document. setDocument must be called first to bind
 * the DocContent. createPresentation then sets a default style over the whole document and adds
 * one style range per token. Colours, font style and font all come from the DocStyleProvider given
 * at construction.
 */
package org.talend.transform.doc.viewer;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Default implementation of presentation repairer.
 */
public class DocViewerPresentationRepairer implements IPresentationRepairer {
	private DocContent docContent;
	private DocStyleProvider styleProvider;

	public DocViewerPresentationRepairer(DocStyleProvider styleProvider) {
		this.styleProvider = styleProvider;
	}

	protected DocStyleProvider getStyleProvider() {
		return styleProvider;
	}

	protected DocContent getDocContent() {
		return docContent;
	}

	public void setDocument(IDocument document) {
		if (! (document instanceof DocContent)) {
			// Any document that is not a DocContent is rejected here, because the token list used
			// by createPresentation exists only on DocContent.
			throw new DocViewerException(Messages.getMessage("DocViewer.invalidDocumentClass", document.getClass()));
		}

		docContent = (DocContent)document;
	}

	protected StyleRange getDefaultStyleRange() {
		// The range always spans the whole document, e.g. offset 0 and length 120 for a
		// 120-character text.
		return getDefaultStyleRange(0, docContent.getLength());
	}

	protected StyleRange getDefaultStyleRange(int offset, int length) {
		Color defaultForegroundColor = getStyleProvider().getDefaultForegroundColor();
		Color defaultBackgroundColor = getStyleProvider().getDefaultBackgroundColor();
		int defaultFontStyle = getStyleProvider().getDefaultFontStyle();
		Font defaultFont = getStyleProvider().getDefaultFont();

		StyleRange defaultStyleRange = new StyleRange(offset, length,
				defaultForegroundColor, defaultBackgroundColor,
				defaultFontStyle);
		// The StyleRange constructor has no font parameter, so the font is assigned to the field
		// afterwards.
		defaultStyleRange.font = defaultFont;
		return defaultStyleRange;
	}

	public void createPresentation(TextPresentation presentation,
			ITypedRegion damage) {
		// The damage region is not consulted: every call restyles all tokens of the document, not
		// only the damaged part.
		presentation.setDefaultStyleRange(getDefaultStyleRange());

		List<DocToken> tokens = docContent.getTokens();
		for (DocToken token : tokens) {
			presentation.addStyleRange(getStyleRange(token));
		}
	}

	protected StyleRange getStyleRange(DocToken token) {
		Font font = styleProvider.getFont(token);
		int fontStyle = styleProvider.getFontStyle(token);
		Color foregroundColor = styleProvider.getForegroundColor(token);
		Color backgroundColor = styleProvider.getBackgroundColor(token);
		int start = token.getBeginOffset();
		// The range covers exactly the token's own span, so tokens without their own range keep
		// the default style.
		int length = (token.getLength());

		StyleRange styleRange = new StyleRange(start, length, foregroundColor,
				backgroundColor, fontStyle);
		styleRange.font = font;
		return styleRange;
	}
}
