// Stand-in for the host studio's XMLHandler (org.talend.core.model.genhtml).
package org.talend.core.model.genhtml;

public class XMLHandler {
}
