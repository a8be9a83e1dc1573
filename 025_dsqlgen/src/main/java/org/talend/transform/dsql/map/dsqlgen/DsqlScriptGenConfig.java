/*
 * Holds the options that script generation reads: pretty printing, the tab string, whether target
 * fields are excluded, whether parameterized expressions are generated, and whether reference
 * elements are generated. Each shorter constructor chains to the four-argument one and fills in
 * the DEFAULT_ constants. generateReferences has no setter, so only the five-argument constructor
 * can change it. Any constructor it does not pass through leaves it at DEFAULT_GEN_REF through the
 * field initializer.
 */
package org.talend.transform.dsql.map.dsqlgen;

public class DsqlScriptGenConfig {

    public static final boolean DEFAULT_PRETTY = false;

    private boolean pretty;

    public static final String DEFAULT_TAB = "";

    private String tab;

    public static final boolean DEFAULT_EXCLUDE_TARGET_FIELDS = true;

    private boolean excludeTargetFields;

    public static final boolean DEFAULT_GEN_PARAM_EXPR = true;

    /**
     * Whether parameterized expressions are generated.
     */
    private boolean generateParameterizedExpressions;

    public static final boolean DEFAULT_GEN_REF = false;

    /**
     * Whether a reference element is generated from its own fragment (the DSQL script editor's
     * output is a reference to an element of no structure) rather than left out.
     */
    private boolean generateReferences = DEFAULT_GEN_REF;

    public static DsqlScriptGenConfig getDefaultConfig() {
        return new DsqlScriptGenConfig();
    }

    /**
     * Same as getDefaultConfig(): no pretty printing, the default tab, target fields excluded, and
     * parameterized expressions generated.
     */
    public DsqlScriptGenConfig() {
        this(DEFAULT_PRETTY, DEFAULT_TAB, DEFAULT_EXCLUDE_TARGET_FIELDS, DEFAULT_GEN_PARAM_EXPR);
    }

    public DsqlScriptGenConfig(boolean pretty, String tab) {
        this(pretty, tab, DEFAULT_EXCLUDE_TARGET_FIELDS, DEFAULT_GEN_PARAM_EXPR);
    }

    public DsqlScriptGenConfig(boolean pretty, String tab, boolean excludeTargetFields) {
        this(pretty, tab, excludeTargetFields, DEFAULT_GEN_PARAM_EXPR);
    }

    public DsqlScriptGenConfig(boolean pretty, String tab, boolean excludeTargetFields, boolean generateParameterizedExpressions) {
        this.pretty = pretty;
        this.tab = tab;
        this.excludeTargetFields = excludeTargetFields;
        this.generateParameterizedExpressions = generateParameterizedExpressions;
    }

    public DsqlScriptGenConfig(boolean pretty, String tab, boolean excludeTargetFields, boolean generateParameterizedExpressions,
            boolean generateReferences) {
        // Chains first and then overrides the value the field initializer set, so the caller's
        // generateReferences wins.
        this(pretty, tab, excludeTargetFields, generateParameterizedExpressions);
        this.generateReferences = generateReferences;
    }

    public boolean isGenerateReferences() {
        return generateReferences;
    }

    public boolean isPretty() {
        return pretty;
    }

    public void setPretty(boolean pretty) {
        this.pretty = pretty;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public boolean isExcludeTargetFields() {
        return excludeTargetFields;
    }

    public void setExcludeTargetFields(boolean excludeTargetFields) {
        this.excludeTargetFields = excludeTargetFields;
    }

    public boolean isGenerateParameterizedExpressions() {
        return generateParameterizedExpressions;
    }

    public void setGenerateParameterizedExpressions(boolean generateParameterizedExpressions) {
        this.generateParameterizedExpressions = generateParameterizedExpressions;
    }

}
