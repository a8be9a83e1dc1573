/*
 * Lets callers check whether an SWT clipboard is available and obtain it.
 */
package org.talend.transform.common.ui.clipboard;

import org.eclipse.swt.dnd.Clipboard;

public interface ClipboardProvider {
	boolean hasClipboard();
	Clipboard getClipboard();
}
