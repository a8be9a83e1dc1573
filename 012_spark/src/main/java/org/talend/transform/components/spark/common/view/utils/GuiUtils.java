/*
 * Static checks on text input: whether a string holds only digits, and how the integer contents of
 * two Text widgets compare.
 */
package org.talend.transform.components.spark.common.view.utils;

import org.eclipse.swt.widgets.Text;

public class GuiUtils {

	  /**
	   * Only ASCII 0-9 pass, so "-5" gives false; an empty string gives true because the loop
	   * never runs.
	   */
	  public static final boolean isNumeric (String texto) {
	    char[] charArray = texto.toCharArray(); 
	    for (int i = 0; i < charArray.length; i++) {
	        // any non-digit character (sign, point, ...) makes it non numeric
	    	if('0' > charArray[i] || charArray[i] > '9') { 
	            return false;
	        } 
	    }
	    return true;
	}
	
	public static boolean isBiggerOrEqual(Text bigText, Text smallText) {
		String big = bigText.getText();
		String small = smallText.getText();
		
		// An empty lower bound always passes, even when both fields are empty; text that is not a
		// valid int, including values beyond int range, fails.
		if(small.isEmpty())
			return true;
		if(big.isEmpty())
			return false;
		
		try{
			if(Integer.parseInt(big) >= Integer.parseInt(small)) 
				return true;
		} catch(Exception e) {
			return false;
		}
		
		return false;
	}
	
	public static boolean isEqualSize(Text bigText, Text smallText) {
		String big = bigText.getText();
		String small = smallText.getText();
		
		// Both fields must be filled; "007" and "7" count as equal because they are compared as
		// ints.
		if(small.isEmpty())
			return false;
		if(big.isEmpty())
			return false;
		
		try{
			if(Integer.parseInt(big) == Integer.parseInt(small)) 
				return true;
		} catch(Exception e) {
			return false;
		}
		
		return false;
	}
}
