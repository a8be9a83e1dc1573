// Stand-in for the host studio's URIHelper (org.talend.core.repository.utils).
package org.talend.core.repository.utils;

public class URIHelper {
}
