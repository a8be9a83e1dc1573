// Stand-in for the host studio's TSparkJavajetVariables (org.talend.designer.common).
package org.talend.designer.common;

public class TSparkJavajetVariables {
}
