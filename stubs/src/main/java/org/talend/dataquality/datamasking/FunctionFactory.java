// Stand-in for the host studio's FunctionFactory (org.talend.dataquality.datamasking).
package org.talend.dataquality.datamasking;

public class FunctionFactory {
}
