package org.talend.transform.dsql.script.editor.utils;

import com.valtano.gui.theme.ThemeServiceUtils;

import org.eclipse.swt.graphics.Color;

/**
 * Utility class.
 */
public class DsqlScriptEditorUtils {

  /**
   * Get the color indexed by the key from the theme service.
   * 
   * @param key color key
   * @param defaultColor given default color id
   * @return {@code Color} to return
   */
  public static Color getColorFromThemeService(String key, int defaultColor) {
    
    // Both overloads use the same namespace string as TestRunResultDialog, so a key resolves to
    // the same colour from either place.
    return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.script.editor", key, defaultColor);
  }
  
  /**
   * Get the color indexed by the key from the theme service.
   * 
   * @param key color key
   * @return {@code Color} to return
   */
  public static Color getColorFromThemeService(String key) {
    
    return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.script.editor", key);
  }
}
