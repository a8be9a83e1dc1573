package org.talend.transform.io;

/**
 * A reader or writer that behaves differently when the DSQL runtime drives it.
 */
public interface DsqlSaxIO {

    void setUsedWithDsqlRuntime(boolean used);

    boolean isUsedWithDsqlRuntime();
}
