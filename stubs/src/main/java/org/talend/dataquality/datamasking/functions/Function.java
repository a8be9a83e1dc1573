// Stand-in for the host studio's Function (org.talend.dataquality.datamasking.functions).
package org.talend.dataquality.datamasking.functions;

public abstract class Function {
}
