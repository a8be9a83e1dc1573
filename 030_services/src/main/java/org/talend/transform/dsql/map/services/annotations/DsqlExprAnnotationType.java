/*
 * Gives each DSQL expression annotation severity, error or warning, a string key; the key
 * constants and the reverse lookup let callers convert between the enum and its key.
 */
package org.talend.transform.dsql.map.services.annotations;

/**
 * Generic purpose annotation type definitions for DSQL expressions.
 */
public enum DsqlExprAnnotationType {

    ERROR("org.talend.transform.dsql.expr.error"), //$NON-NLS-1$

    WARNING("org.talend.transform.dsql.expr.warning"); //$NON-NLS-1$

    public static final String DSQL_EXPR_ERROR = ERROR.getKey();

    public static final String DSQL_EXPR_WARNING = WARNING.getKey();

    private String key;

    DsqlExprAnnotationType(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Scans both constants in declaration order; an unknown key, or null, matches none and returns
     * null rather than throwing.
     */
    public static DsqlExprAnnotationType getDsqlExprAnnotationType(String key) {
        for (DsqlExprAnnotationType type : DsqlExprAnnotationType.values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }

}
