// Stand-in for the host studio's SimpleClipboard (org.talend.commons.ui.utils).
package org.talend.commons.ui.utils;

public class SimpleClipboard {
}
