// Stand-in for the host studio's HTMLDocUtils (org.talend.core.model.genhtml).
package org.talend.core.model.genhtml;

public class HTMLDocUtils {
}
