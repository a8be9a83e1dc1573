/*
 * Supplies fonts, font styles and colors for tokens shown in a DSQL document viewer. Each
 * token-based method reads the token's type and hands it to a protected int overload, which
 * subclasses can override. Six token types (keyword, path, variable, function, literal and
 * parameter expression) get a bold font and SWT.BOLD; every other type gets the normal font and
 * style. Both fonts are created on first request, cached per instance and freed in dispose.
 * Foreground colors come from the theme service through per-type token info, and no background
 * color is ever supplied.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.services.doc.DsqlTokenType;

public class DefaultDsqlStyleProvider implements DocStyleProvider {
	
	private static final int DEFAULT_FONT_STYLE = SWT.NORMAL;
	private static final FontData DEFAULT_FONT_DATA = new FontData("consolas", 10, DEFAULT_FONT_STYLE); //$NON-NLS-1$
	/**
	 * Resolved once, when the class loads, from the default Display, and shared by every instance;
	 * getDefaultForegroundColor returns it as is.
	 */
	private static final Color DEFAULT_FOREGROUND_COLOR = Display.getDefault().getSystemColor(-1);
	
	/**
	 * Owned by this provider: it is created on first use and freed in dispose.
	 */
	private Font defaultFont;

	@Override
	public Font getDefaultFont() {
		if (this.defaultFont == null) {
			this.defaultFont = createDefaultFont();
		}
		return this.defaultFont;
	}
	
	/**
	 * Protected so subclasses can supply another font; it uses Display.getCurrent, so it must run
	 * on a thread that has a Display.
	 */
	protected Font createDefaultFont() {
		return new Font(Display.getCurrent(), DEFAULT_FONT_DATA);
	}

	@Override
	public int getDefaultFontStyle() {
		return DEFAULT_FONT_STYLE;
	}

	@Override
	public Color getDefaultForegroundColor() {
		return DEFAULT_FOREGROUND_COLOR;
	}

	@Override
	public Color getDefaultBackgroundColor() {
		return null;
	}

	@Override
	public Font getFont(DocToken token) {
		return getFont(token.getType());
	}
	
	/**
	 * Uses the same face and size as the default font data and differs only in SWT.BOLD.
	 */
	private static final FontData BOLD_FONT_DATA = new FontData("consolas", 10, SWT.BOLD); //$NON-NLS-1$
	private Font boldFont;
	
	protected Font getBoldFont() {
		if (this.boldFont == null) {
			this.boldFont = createBoldFont();
		}
		return this.boldFont;
	}

	protected Font createBoldFont() {
		return new Font(Display.getCurrent(), BOLD_FONT_DATA);
	}

	/**
	 * Keep this list in step with getFontStyle(int), so a token drawn in the bold font is also
	 * reported as SWT.BOLD. For example, a KEYWORD token gets getBoldFont() here and SWT.BOLD
	 * there, while an unlisted type gets the default font and SWT.NORMAL.
	 */
	protected Font getFont(int tokenType) {
		switch(tokenType) {
		case DsqlTokenType.KEYWORD:
		case DsqlTokenType.HPATH:
		case DsqlTokenType.VARIABLE:
		case DsqlTokenType.FUNCTION:
		case DsqlTokenType.LITERAL:
		case DsqlTokenType.PARAM_EXPR:
			return getBoldFont();
		default:
			return getDefaultFont();
		}
	}

	@Override
	public int getFontStyle(DocToken token) {
		return getFontStyle(token.getType());
	}
	
	protected int getFontStyle(int tokenType) {
		switch(tokenType) {
		case DsqlTokenType.KEYWORD:
		case DsqlTokenType.HPATH:
		case DsqlTokenType.VARIABLE:
		case DsqlTokenType.FUNCTION:
		case DsqlTokenType.LITERAL:
		case DsqlTokenType.PARAM_EXPR:
			return SWT.BOLD;
		default:
			return SWT.NORMAL;
		}
	}

	@Override
	public Color getForegroundColor(DocToken token) {
		return getForegroundColor(token.getType());
	}

	protected Color getForegroundColor(int tokenType) {
		// A type with no registered info yields null without calling the theme service.
		DsqlTokenType.Info tokenInfo = DsqlTokenType.getTokenInfo(tokenType);
		return (tokenInfo != null) ? DsqlMapEditorUtils.getColorFromThemeService(tokenInfo) : null;
	}

	@Override
	public Color getBackgroundColor(DocToken token) {
		return null;
	}
	
	/**
	 * Only the fonts this instance created are disposed; colors are left alone because they come
	 * from the Display or the theme service.
	 */
	@Override
	public void dispose() {
		if (this.defaultFont != null) {
			this.defaultFont.dispose();
		}
		if (this.boldFont != null) {
			this.boldFont.dispose();
		}
	}
}
