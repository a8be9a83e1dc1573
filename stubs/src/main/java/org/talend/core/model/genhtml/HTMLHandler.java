// Stand-in for the host studio's HTMLHandler (org.talend.core.model.genhtml).
package org.talend.core.model.genhtml;

public class HTMLHandler {
}
