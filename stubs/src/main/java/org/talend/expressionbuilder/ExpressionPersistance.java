// Stand-in for the host studio's ExpressionPersistance (org.talend.expressionbuilder).
package org.talend.expressionbuilder;

public class ExpressionPersistance {
}
