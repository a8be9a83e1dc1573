// Stand-in for the host studio's FileCopyUtils (org.talend.commons.runtime.utils.io).
package org.talend.commons.runtime.utils.io;

public class FileCopyUtils {
}
