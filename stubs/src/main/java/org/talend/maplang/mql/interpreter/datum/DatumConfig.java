// Stand-in for the DSQL language library (not served): the datum configuration under the package name of the second generation.
package org.talend.maplang.mql.interpreter.datum;

public interface DatumConfig extends org.talend.maplang.mql.datum.DatumConfig {
}
