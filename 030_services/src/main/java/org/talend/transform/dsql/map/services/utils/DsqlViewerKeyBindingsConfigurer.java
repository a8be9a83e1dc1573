package org.talend.transform.dsql.map.services.utils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.graphics.Point;
import org.talend.transform.doc.viewer.DefaultDocViewerKeyBindingsConfigurer;
import org.talend.transform.doc.viewer.DocViewer;

/**
 * This class provides a template for configuring the key bindings of a viewer specialized for DSQL content.
 * 
 * Subclasses implement the abstract methods to bring auto-completion, line deletion and line commenting to the viewer.
 * 
 */
public abstract class DsqlViewerKeyBindingsConfigurer extends DefaultDocViewerKeyBindingsConfigurer {

	public static final int KEY_AUTO_COMPLETION = 262176;

	public static final int KEY_DELETE_LINES = 262244;

	public static final int KEY_COMMENT_LINES = 393274;

	public DsqlViewerKeyBindingsConfigurer(DocViewer docViewer) {
		super(docViewer);
	}

	@Override
	public void configure() {
		// Default bindings are set first; the DSQL bindings below are set after them.
		super.configure();

		// Auto-Completion
		setKeyBinding(KEY_AUTO_COMPLETION, new Action() {
			public void run() {
				// The binding is checked again when the action runs, so an inactive binding does
				// nothing even though its action stays registered.
				if (isKeyBindingActive(KEY_AUTO_COMPLETION) && canDoAutoCompletion()) {
					doAutoCompletion();
				}
			}
		});

		// Delete lines
		setKeyBinding(KEY_DELETE_LINES, new Action() {
			public void run() {
				if (isKeyBindingActive(KEY_DELETE_LINES) && canDoDeleteLines()) {
					Point selectedRange = getSourceViewer().getSelectedRange();
					try {
						int firstLine = getInput().getLineOfOffset(selectedRange.x);
						// The end offset is x + y, the end of the selection; with an empty
						// selection (y = 0) both lines are the caret's line.
						int endLine = getInput().getLineOfOffset(selectedRange.x + selectedRange.y);
						doDeleteLines(firstLine, endLine);
					} catch (BadLocationException e) {
						// let this quietly not work
					}
				}
			}
		});

		// Comment lines
		setKeyBinding(KEY_COMMENT_LINES, new Action() {
			public void run() {
				if (isKeyBindingActive(KEY_COMMENT_LINES) && canDoCommentLines()) {
					Point selectedRange = getSourceViewer().getSelectedRange();
					try {
						int firstLine = getInput().getLineOfOffset(selectedRange.x);
						int endLine = getInput().getLineOfOffset(selectedRange.x + selectedRange.y);
						doCommentLines(firstLine, endLine);
					} catch (BadLocationException e) {
						// let this quietly not work
					}
				}
			}
		});
	}

	protected abstract boolean canDoAutoCompletion();

	protected abstract void doAutoCompletion();

	protected abstract boolean canDoDeleteLines();

	/**
	 * endLineIndex is the line holding the selection end, so that line is part of the range.
	 */
	protected abstract void doDeleteLines(int firstLineIndex, int endLineIndex);

	protected abstract boolean canDoCommentLines();

	protected abstract void doCommentLines(int firstLineIndex, int endLineIndex);

}
