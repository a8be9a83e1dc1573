/*
 * A one-row SWT panel with a label and text field that edits the "starts with" value stored in
 * ISignatureData. Each edit is written straight into config and, once setPageListener has been
 * called, reported as the STARTWITH page field. updateState copies the config value into the field
 * and, when the value is empty and the structure differs from the one last defaulted for, fills in
 * a default built by FieldUtil from the structure node and input representation.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.fields.FieldUtil;
import org.talend.transform.components.spark.thconvertfile.wizards.IPageFieldListener;
import org.talend.transform.components.spark.thconvertfile.wizards.TDMPageField;

/**
 * Implement start with configuration
 *
 */
public class StartWithComposite extends Composite implements IUpdateState{
	
	/**
	 * Configuration referenced by the composite
	 */
    private  ISignatureData config;
    
    private int horizontalIndent;
    
    private Text startWithText;
    
    private IPageFieldListener listener;
    
    /**
     * Structure for which a default was last generated; starting at "" means the first updateState
     * with an empty value always tries a default, even for a null structure.
     */
    private String init = "";

    /**
     * StartWithComposite constructor method
     * @param parent
     * @param type
     * @param marginWidth
     * @param horizontalIndent
     * @param config
     */
    public StartWithComposite(Composite parent,int type,int marginWidth,int horizontalIndent,ISignatureData config){
        super(parent,type);
        this.config = config;
        this.horizontalIndent = horizontalIndent;
        create();
    }
    
    private void create(){
        Label lbtLastName = new Label(this, SWT.NONE);
        lbtLastName.setText(Messages.THConvertFileDialog_startWith);
        
        GridData layoutData = new GridData();
		layoutData.horizontalIndent = horizontalIndent;
		lbtLastName.setLayoutData(layoutData);

        GridData dataLastName = new GridData();
        dataLastName.grabExcessHorizontalSpace = true;
        dataLastName.horizontalAlignment = GridData.FILL;
       
        startWithText = new Text(this, SWT.BORDER);
        startWithText.setLayoutData(dataLastName);
        
        startWithText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				config.setStartsWith(startWithText.getText());
				if (listener != null) {
					listener.updatePageField(TDMPageField.STARTWITH.toString());
				}
			}
        });
		// Runs before the listener is set, so the modify events from these two calls update config
		// but notify no page.
		updateState();
        startWithText.setText(config.getStartsWith());
    }

    @Override
	public void updateState() {
    	if(config.getStartsWith() != null && !startWithText.getText().equals(config.getStartsWith())) {
			startWithText.setText(config.getStartsWith());
			}
        if(!init.equals(config.getStructure())){
        	if(config.getStartsWith() == null || config.getStartsWith().length() == 0) {
        		String startsWith = FieldUtil.createDefaultStartsWith(config.getStructureNode(), config.getInputRep());
        		config.setStartsWith(startsWith);
        		startWithText.setText(config.getStartsWith());
        		// init advances only when a default was written, so while the value stays
        		// non-empty the structure check repeats on every call.
        		init = config.getStructure();
        	}
        }
    }
    
	public void setPageListener(IPageFieldListener listener) {
		this.listener = listener;
	}
}
