package org.talend.transform.dsql.map.dsqlgen;

public class GeneratedScript {

    /**
     * This is a shared instance: hasScript is true for it, but hasNotEmptyScript is false.
     */
    public static final GeneratedScript EMPTY = new GeneratedScript("");

    /**
     * generated script
     */
    private String script;

    /**
     * record the ref offsets in generated script. if no any reference in script, the value is null or an empty integer
     * array
     */
    private int[] refOffsets;

    public GeneratedScript(String script) {
        this(script, null);
    }

    public GeneratedScript(String script, int[] refOffsets) {
        this.script = script;
        this.refOffsets = refOffsets;
    }

    public String getScript() {
        return script;
    }

    public boolean hasScript() {
        if (this.script != null) {
            return true;
        }
        return false;
    }

    /**
     * Whitespace-only scripts count as empty here, though hasScript returns true for them.
     */
    public boolean hasNotEmptyScript() {
        if (this.script != null && !this.script.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * A null array and an empty array both mean the script has no references.
     */
    public boolean hasRefOffsets() {
        if (this.refOffsets != null && this.refOffsets.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * The stored array is returned as is, not copied.
     */
    public int[] getRefOffsets() {
        return this.refOffsets;
    }

}
