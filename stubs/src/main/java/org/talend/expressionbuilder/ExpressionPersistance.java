// Stand-in for the host studio's ExpressionPersistance (org.talend.expressionbuilder): the expressions the user
// saved per job, kept by job name.
package org.talend.expressionbuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExpressionPersistance {

    private static final ExpressionPersistance INSTANCE = new ExpressionPersistance();

    private final Map<String, List<String>> expressionsByJob = new ConcurrentHashMap<>();

    private ExpressionPersistance() {
    }

    public static ExpressionPersistance getInstance() {
        return INSTANCE;
    }

    /** Keeps a renamed job's expressions under its new name. */
    public void jobNameChanged(String oldName, String newName) {
        List<String> expressions = expressionsByJob.remove(oldName);
        if (expressions != null) {
            expressionsByJob.put(newName, expressions);
        }
    }
}
