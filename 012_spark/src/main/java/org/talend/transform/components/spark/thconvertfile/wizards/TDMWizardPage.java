/*
 * Base wizard page for shared field validation. check turns a blank or non-integer value into a
 * formatted message. isPageComplete runs the subclass's validate and treats a null error message
 * as complete. updatePageField asks the container to refresh its buttons.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.talend.transform.components.spark.Messages;

public abstract class TDMWizardPage extends WizardPage implements IPageFieldListener {

    public static enum AttributeType {INTEGER, STRING}; 

    protected TDMWizardPage(String pageName) {
        super(pageName);
    }
    
    protected String check(final String fieldName, final String value,final AttributeType type){
        // Only blankness uses the trimmed value; for INTEGER, "  " is reported missing, while " 12
        // " passes this test but fails parseInt below and gets the integer error.
        boolean isEmpty = value == null || value.trim().length() == 0;
        if (isEmpty){
            return String.format(Messages.THConvertFileDialog_fieldMissing, fieldName);
        }
        if (AttributeType.INTEGER.equals(type)){
            try{
                Integer.parseInt(value);
            }
            catch(NumberFormatException e){
                return String.format(Messages.THConvertFileDialog_field_type_integer_not_valid, fieldName);
            }
        }
        return null;                
    }
    
    /**
     * Completeness is recomputed on every call by running validate, so it tracks the current field
     * values rather than a cached flag.
     */
    public boolean isPageComplete() {
        validate();
        if(getErrorMessage() == null) {
            return true;
        }
        return false;
    }
    
    protected abstract void validate();
    
    //callback
    public void updatePageField(String fieldName){
        // updateButtons makes the container ask again about completeness, finish and next, which
        // in turn runs validate.
        getWizard().getContainer().updateButtons();
    }
}
