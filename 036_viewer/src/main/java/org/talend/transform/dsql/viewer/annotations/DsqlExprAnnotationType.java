/*
 * Lists the two DSQL expression annotation kinds, each tied to the type string used for
 * annotations and as the prefix of their preference keys, with a lookup from string back to
 * constant.
 */
package org.talend.transform.dsql.viewer.annotations;

public enum DsqlExprAnnotationType {
    ERROR("org.talend.transform.dsql.expr.error"), //$NON-NLS-1$
    WARNING("org.talend.transform.dsql.expr.warning"); //$NON-NLS-1$

    /**
     * Declared after the constants, so the keys are already set when these fields initialize.
     */
    public static final String DSQL_EXPR_ERROR = ERROR.getKey();
    public static final String DSQL_EXPR_WARNING = WARNING.getKey();

    private String key;

    DsqlExprAnnotationType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Compares keys exactly and with case, in declaration order; a key that matches no constant,
     * null included, returns null.
     */
    public static DsqlExprAnnotationType getDsqlExprAnnotationType(String key) {
        for (DsqlExprAnnotationType dsqlExprAnnoType : values()) {
            if (dsqlExprAnnoType.getKey().equals(key)) {
                return dsqlExprAnnoType;
            }
        }
        return null;
    }

}
