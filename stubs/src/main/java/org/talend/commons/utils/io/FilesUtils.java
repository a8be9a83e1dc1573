// Stand-in for the host studio's FilesUtils (org.talend.commons.utils.io).
package org.talend.commons.utils.io;

public class FilesUtils {
}
