// Stand-in for the host studio's IClasspathAdjuster (org.talend.designer.runprocess).
package org.talend.designer.runprocess;

public interface IClasspathAdjuster {
}
