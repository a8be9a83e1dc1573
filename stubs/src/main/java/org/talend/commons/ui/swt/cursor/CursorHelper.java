// Stand-in for the host studio's CursorHelper (org.talend.commons.ui.swt.cursor).
package org.talend.commons.ui.swt.cursor;

public class CursorHelper {
}
