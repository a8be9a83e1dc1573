/*
 * Colors the line number ruler column from the theme service under two fixed keys. The expression
 * ruler configurer extends this class and inherits the coloring.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.talend.transform.doc.viewer.DefaultVerticalRulerConfigurer;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;

public class DsqlVerticalRulerConfigurer extends DefaultVerticalRulerConfigurer {
	
	/**
	 * Theme keys looked up for the ruler's foreground and background colors.
	 */
	public static final String RULER_FOREGROUND_KEY = "org.talend.transform.dsql.map.editor.ruler.foreground";
	public static final String RULER_BACKGROUND_KEY = "org.talend.transform.dsql.map.editor.ruler.background";

	public DsqlVerticalRulerConfigurer(boolean show) {
		super(show);
	}

	@Override
	protected void applyForegroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
		lineNumberRulerColumn.setForeground(getRulerForegroundColor());
	}

	@Override
	protected void applyBackgroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
		lineNumberRulerColumn.setBackground(getRulerBackgroundColor());
	}
	
	protected Color getRulerForegroundColor() {
		// Passes SWT.COLOR_GRAY along with the key, whereas the background lookup passes no such
		// constant.
		return DsqlMapEditorUtils.getColorFromThemeService(RULER_FOREGROUND_KEY, SWT.COLOR_GRAY);
	}
	
	protected Color getRulerBackgroundColor() {
		return DsqlMapEditorUtils.getColorFromThemeService(RULER_BACKGROUND_KEY);
	}
}
