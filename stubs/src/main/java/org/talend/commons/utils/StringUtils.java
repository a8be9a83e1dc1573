// Stand-in for the host studio's StringUtils (org.talend.commons.utils).
package org.talend.commons.utils;

public class StringUtils {
}
