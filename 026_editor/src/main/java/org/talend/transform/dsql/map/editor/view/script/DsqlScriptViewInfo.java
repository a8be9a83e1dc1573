package org.talend.transform.dsql.map.editor.view.script;

import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;

/**
 * This class holds some {@link DsqlScriptView} information
 */
public class DsqlScriptViewInfo {

    private GeneratedScript lastGeneratedScript;

    private DsqlScriptStatus status;

    private String tooltip;

    private int lastGeneratedScriptCounter = 0; // used to identify if map model changed since lastGeneratedScript

    /**
     * Incremented on every model change. setLastGeneratedScript copies it into
     * lastGeneratedScriptCounter, and the two differ once the model changes again.
     */
    private int modelChangedCounter = 0;

    public enum DsqlScriptStatus {
        UP_TO_DATE, //
        OUT_OF_DATE_WARN, //
        OUT_OF_DATE_ERROR, //
        SCRIPT_GEN_FAILED_ERROR, //
        NONE
    }

    /**
     * Getter for lastGeneratedScript.
     * 
     * @return the lastGeneratedScript
     */
    public GeneratedScript getLastGeneratedScript() {
        return this.lastGeneratedScript;
    }

    /**
     * Sets the lastGeneratedScript.
     * 
     * @param lastGeneratedScript the lastGeneratedScript to set
     */
    public void setLastGeneratedScript(GeneratedScript lastGeneratedScript) {
        this.lastGeneratedScript = lastGeneratedScript;
        // Snapshot the counter so needToBeRegenerated() is false until the next model change.
        // Example: counter is 3 when the script is stored, two changes make it 5, and 3 != 5 means
        // regenerate. Storing null also syncs the counters.
        lastGeneratedScriptCounter = modelChangedCounter;
    }

    /**
     * True only for a non-null script with non-empty content; a stored empty script counts as
     * absent.
     */
    public boolean hasLastGeneratedScript() {
        if (lastGeneratedScript != null && lastGeneratedScript.hasNotEmptyScript()) {
            return true;
        }
        return false;
    }

    /**
     * Getter for status.
     * 
     * @return the status
     */
    public DsqlScriptStatus getStatus() {
        return this.status;
    }

    /**
     * Sets the status.
     * 
     * @param status the status to set
     */
    public void setStatus(DsqlScriptStatus status) {
        this.status = status;
    }

    /**
     * A null status means none was set yet, which differs from NONE.
     */
    public boolean hasStatus() {
        if (status != null) {
            return true;
        }
        return false;
    }

    /**
     * Getter for tooltip.
     * 
     * @return the tooltip
     */
    public String getTooltip() {
        return this.tooltip;
    }

    /**
     * Sets the tooltip.
     * 
     * @param tooltip the tooltip to set
     */
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Before any script is stored both counters are 0, so this stays false until the first model
     * change.
     */
    public boolean needToBeRegenerated() {
        if (lastGeneratedScriptCounter != modelChangedCounter) {
            return true;
        }
        return false;
    }

    public void incrementModelChangedCounter() {
        modelChangedCounter++;
    }

}
