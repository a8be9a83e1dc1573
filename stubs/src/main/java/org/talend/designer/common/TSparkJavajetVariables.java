// Stand-in for the host studio's TSparkJavajetVariables (org.talend.designer.common): the names that the code
// generated for a Spark job gives its data flow and datasets.
package org.talend.designer.common;

import org.talend.core.model.process.INode;

public class TSparkJavajetVariables {

    public static TSparkJavajetVariables getVariables(INode node) {
        return new TSparkJavajetVariables();
    }

    public String getSparkDatasetClassName() {
        return "org.apache.spark.api.java.JavaPairRDD"; //$NON-NLS-1$
    }

    public String getSparkDataFlowContextName() {
        return "dataFlowContext"; //$NON-NLS-1$
    }

    public String getSparkDataFlowName() {
        return "dataFlow"; //$NON-NLS-1$
    }

    public String getSparkWithContextMethodName() {
        return "withContext"; //$NON-NLS-1$
    }

    public String getSparkGetDatasetMethodName() {
        return "getDataset"; //$NON-NLS-1$
    }

    public String getSparkAddDatasetMethodName() {
        return "addDataset"; //$NON-NLS-1$
    }
}
