// Stand-in for the DSQL language library (not served): the progress monitor of schema visits, the same as the interpreter's.
package org.talend.maplang.mql.interpreter.monitor;

public interface ProgressMonitor extends org.talend.maplang.common.ProgressMonitor {
}
