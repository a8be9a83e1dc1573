// Stand-in for the host studio's ResourceUtils (org.talend.commons.utils.workbench.resources).
package org.talend.commons.utils.workbench.resources;

public class ResourceUtils {
}
