// Stand-in for the host studio's ItemCacheManager (org.talend.designer.runprocess).
package org.talend.designer.runprocess;

public class ItemCacheManager {
}
