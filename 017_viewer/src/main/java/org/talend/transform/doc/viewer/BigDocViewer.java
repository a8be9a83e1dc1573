/*
 * Restyles only the lines of a large document that are currently on screen. After the base setup,
 * configureSourceViewer installs a viewport listener. On each scroll it computes the character
 * span of the partly or fully visible lines and posts a task to a PostExecutorService, and that
 * task asks the SourceViewer to invalidate the presentation of that span only. The listener and
 * executor exist only after configuration, and dispose releases both before the base viewer.
 */
package org.talend.transform.doc.viewer;

import com.valtano.gui.eclipse.ThreadUtils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.talend.transform.common.utils.PostExecutorService;

public class BigDocViewer extends DocViewer {

    private IViewportListener viewportListener;

    private PostExecutorService postExecutorService;

    @Override
    protected void configureSourceViewer(SourceViewer viewer) {
        super.configureSourceViewer(viewer);
        initViewportListener();
    }

    protected void initViewportListener() {
        this.postExecutorService = new PostExecutorService();
        this.viewportListener = new IViewportListener() {

            @Override
            public void viewportChanged(int verticalOffset) {
                // The region is computed when the scroll happens and captured by the task, so the
                // task invalidates the span that was visible then, not the span visible when it
                // runs.
                IRegion visibleRegion = getVisibleRegion();
                if (visibleRegion != null) {
                    postExecutorService.execute(new Runnable() {

                        @Override
                        public void run() {
                            invalidateTextPresentation(visibleRegion);
                        }
                    });
                }
            }
        };
        getViewer().addViewportListener(this.viewportListener);
    }

    protected IRegion getVisibleRegion() {
        int startOffset = getInclusiveTopIndexStartOffset();
        int endOffset = getExclusiveBottomIndexEndOffset();
        // Either helper returns -1 when the widget is gone or a line lookup fails; then no region
        // is made and nothing is invalidated.
        if (startOffset >= 0 && endOffset >= 0) {
            return new Region(startOffset, endOffset - startOffset);
        }
        return null;
    }

    protected int getInclusiveTopIndexStartOffset() {
        StyledText textWidget = getViewer().getTextWidget();
        if (textWidget != null && !textWidget.isDisposed()) {
            // The partial top index counts a line that is only partly scrolled into view, so that
            // line's start offset is included.
            int top = JFaceTextUtil.getPartialTopIndex(textWidget);
            try {
                return getInput().getLineOffset(top);
            } catch (BadLocationException e) {
                return -1;
            }
        }
        return -1;
    }

    protected int getExclusiveBottomIndexEndOffset() {
        StyledText textWidget = getViewer().getTextWidget();
        if (textWidget != null && !textWidget.isDisposed()) {
            int bottom = JFaceTextUtil.getPartialBottomIndex(textWidget);
            try {
                if (bottom >= getInput().getNumberOfLines()) {
                    bottom = getInput().getNumberOfLines() - 1;
                }
                return getInput().getLineOffset(bottom) + getInput().getLineLength(bottom);
            } catch (BadLocationException e) {
                return -1;
            }
        }
        return -1;
    }

    protected void invalidateTextPresentation(IRegion region) {
        ThreadUtils.runSyncOrAsync(new Runnable() {

            @Override
            public void run() {
                getViewer().invalidateTextPresentation(region.getOffset(), region.getLength());
            }
        });
    }

    public void reset() {
        // Hands the widget its own content object back, which makes the StyledText reload from it
        // and drop its current styling.
        getViewer().getTextWidget().setContent(getViewer().getTextWidget().getContent());
    }

    @Override
    public void dispose() {
        // The null checks cover a viewer disposed before configureSourceViewer ran.
        if (this.viewportListener != null) {
            getViewer().removeViewportListener(this.viewportListener);
        }
        if (this.postExecutorService != null) {
            this.postExecutorService.dispose();
        }
        super.dispose();
    }

}
