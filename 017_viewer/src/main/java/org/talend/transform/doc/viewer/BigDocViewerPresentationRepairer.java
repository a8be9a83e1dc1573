/*
 * Builds styles for a damaged region of a large document from only the tokens that the content
 * returns for that region.
 */
package org.talend.transform.doc.viewer;

import java.util.List;

import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextPresentation;

public class BigDocViewerPresentationRepairer extends DocViewerPresentationRepairer {

    /**
     * True before the first presentation and after reset: the next call sets the default style
     * range from getDefaultStyleRange(), and later calls limit it to the span of the styled
     * tokens.
     */
    private boolean resetDefaultStyleRange = true;

    public BigDocViewerPresentationRepairer(DocStyleProvider styleProvider) {
        super(styleProvider);
    }

    public void reset() {
        this.resetDefaultStyleRange = true;
    }

    @Override
    public void createPresentation(TextPresentation presentation, ITypedRegion damage) {
        if (this.resetDefaultStyleRange) {
            presentation.setDefaultStyleRange(getDefaultStyleRange());
        }
        List<DocToken> tokens = getDocContent().getTokens(damage);
        int minOffset = Integer.MAX_VALUE;
        int maxOffset = Integer.MIN_VALUE;
        for (DocToken token : tokens) {
            minOffset = Math.min(minOffset, token.getBeginOffset());
            maxOffset = Math.max(maxOffset, token.getEndOffset());
            presentation.addStyleRange(getStyleRange(token));
        }
        // Example: tokens [100,120) and [130,150) give a default range at 100 with length 50; when
        // there are no tokens, no default range is set.
        if (!this.resetDefaultStyleRange && !tokens.isEmpty()) {
            presentation.setDefaultStyleRange(getDefaultStyleRange(minOffset, maxOffset - minOffset));
        }
        this.resetDefaultStyleRange = false;
    }

}
