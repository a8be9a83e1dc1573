// Stand-in for the host studio's XmiResourceManager (org.talend.core.repository.utils).
package org.talend.core.repository.utils;

public class XmiResourceManager {
}
