/*
 * Style provider that paints every token of non-JSON test-run output in one fixed pair of colors.
 * Both colors are looked up from the theme service under the test-run theme id, using the two
 * public keys. The per-token getters ignore the token and return those defaults, so no syntax
 * highlighting is applied.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.swt.graphics.Color;
import org.talend.transform.doc.viewer.DefaultDocStyleProvider;
import org.talend.transform.doc.viewer.DocToken;

public class DefaultTestRunStyleProvider extends DefaultDocStyleProvider {

    public static final String TESTRUN_FOREGROUND_KEY 
    	= "org.talend.transform.dsql.map.editor.testrun.foreground";
    
    public static final String TESTRUN_BACKGROUND_KEY 
        = "org.talend.transform.dsql.map.editor.testrun.background";
    
	@Override
	public Color getDefaultForegroundColor() {
		return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.map.editor.testrun", TESTRUN_FOREGROUND_KEY);
	}
	
    @Override
    public Color getDefaultBackgroundColor() {
        return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.map.editor.testrun", TESTRUN_BACKGROUND_KEY);
    }
	
	@Override
	public Color getForegroundColor(DocToken token) {
		return getDefaultForegroundColor();
	}
	
	@Override
	public Color getBackgroundColor(DocToken token) {
	    return getDefaultBackgroundColor();
	}
	
	
	
}
