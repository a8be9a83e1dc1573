/*
 * Labels for the split configuration fields on the wizard page; toString gives the display text
 * instead of the constant name.
 */
package org.talend.transform.components.spark.common.model;

public enum PageConfigField {

	MIN_SIZE("Min Size"),
	MAX_SIZE("Max Size"),
	FOOTER_SIZE("Footer Size"),
	SIGNATURE("Signature"),
	STARTWITH("Start with"),
	SEPARATOR("Separator"),
	ISSEPARATOR("isSeparator");
	
	
	private String name;
	
	private PageConfigField(String _name){
		this.name = _name;
	}
	
	@Override
	public String toString(){
		return name;
	}
}
