/*
 * Wizard field identifiers whose toString returns a display label, passed as the field name that
 * check puts into its error messages.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

public enum TDMPageField {
    MIN_SIZE("Min Size"),//$NON-NLS-N$
    MAX_SIZE("Max Size"),//$NON-NLS-N$
    SIGNATURE("Signature"),//$NON-NLS-N$
    STARTWITH("Start with"),//$NON-NLS-N$
    SEPARATOR("Separator"),//$NON-NLS-N$
    ISSEPARATOR("isSeparator");//$NON-NLS-N$
    
    private String name;
    private TDMPageField(final String label){
        name = label;
    }
    
    public String toString(){
        return name;
    }
}
