// Stand-in for the host studio's JavaProcessorUtilities (org.talend.designer.runprocess.java).
package org.talend.designer.runprocess.java;

public class JavaProcessorUtilities {
}
