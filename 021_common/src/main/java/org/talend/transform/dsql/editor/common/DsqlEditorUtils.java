/*
 * Static helpers for the DSQL editors: one removes a token's highlight and repaints as little of
 * the viewer as it can, the others fetch colours from the theme service scoped to this plugin's
 * id.
 */
package org.talend.transform.dsql.editor.common;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.graphics.Color;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.doc.viewer.DocViewer;

public class DsqlEditorUtils {

	/**
	 * Clears the highlighting of the given token and invalidates its line.
	 */
	public static void clearCurrentHighlightedToken(DocViewer viewer, DocToken currentHighlightedToken) {
		// The flag is cleared before invalidating so that the repaint no longer draws the
		// highlight.
		currentHighlightedToken.setHighlighted(false);
		if (viewer.getInput() != null) {
			try {
				int lineIndex = currentHighlightedToken.getLineIndex();
				// Only the token's own line is invalidated, from its start offset over its full
				// length, which avoids recomputing the presentation of the whole document.
				int offset = viewer.getInput().getLineOffset(lineIndex);
				int len = viewer.getInput().getLineLength(lineIndex);
				viewer.getViewer().invalidateTextPresentation(offset, len);
			} catch (BadLocationException e) {
				// Hmm, just invalidate the whole thing then
				viewer.getViewer().invalidateTextPresentation();
			}
		} else {
			// Hmm, just invalidate the whole thing then
			viewer.getViewer().invalidateTextPresentation();
		}
	}
	
	public static Color getColorFromThemeService(String colorKey, int defaultColorId) {
		return ThemeServiceUtils.getColorFromThemeService(DsqlEditorCommonActivator.PLUGIN_ID, colorKey, defaultColorId);
	}
	
	public static Color getColorFromThemeService(String colorKey) {
		return ThemeServiceUtils.getColorFromThemeService(DsqlEditorCommonActivator.PLUGIN_ID, colorKey);
	}
}
