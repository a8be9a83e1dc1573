// Stand-in for the host studio's DisplayUtils (org.talend.commons.ui.gmf.util).
package org.talend.commons.ui.gmf.util;

public class DisplayUtils {
}
