// Stand-in for the host studio's ProcessorUtilities (org.talend.designer.runprocess).
package org.talend.designer.runprocess;

public class ProcessorUtilities {
}
