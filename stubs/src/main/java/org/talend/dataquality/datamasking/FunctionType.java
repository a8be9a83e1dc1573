// Stand-in for the host studio's FunctionType (org.talend.dataquality.datamasking).
package org.talend.dataquality.datamasking;

public enum FunctionType {
}
