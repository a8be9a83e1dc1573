/*
 * Defines the integer codes for DSQL token types, and through the Info enum links each code from
 * NONE to TARGET_FIELD to a theme key and a default SWT colour id. A static map filled from all
 * Info values lets getTokenInfo turn a code back into its entry, which the style provider uses to
 * fetch foreground colours.
 */
package org.talend.transform.dsql.viewer.tokens;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;

public class DsqlTokenType {

	private static final String KEY_PREFIX = "org.talend.transform.dsql.token"; //$NON-NLS-1$

	/**
	 * UNKNOWN has no Info entry, so getTokenInfo returns null for it.
	 */
	public static final int UNKNOWN = -1;
	public static final int NONE = 0;
	public static final int KEYWORD = 1;
	public static final int HPATH = 2;
	public static final int VARIABLE = 3;
	public static final int FUNCTION = 4;
	public static final int LITERAL = 5;
	public static final int OPERATOR = 6;
    public static final int PARAM_EXPR = 7;
	public static final int CUSTOM_OP = 8;
    public static final int ANNOTATION = 9;
    public static final int ANNOTATION_PARAMETER = 10;
	public static final int TARGET_FIELD = 11;

	/**
	 * Codes must stay unique, because the lookup map is keyed by code and a duplicate would
	 * replace the earlier entry.
	 */
	public enum Info {
		NONE_TYPE(NONE, "none", -1), //$NON-NLS-1$
		KEYWORD_TYPE(KEYWORD, "keyword", SWT.COLOR_DARK_RED), //$NON-NLS-1$
		HPATH_TYPE(HPATH, "hpath", SWT.COLOR_DARK_BLUE), //$NON-NLS-1$
		VARIABLE_TYPE(VARIABLE, "variable", SWT.COLOR_DARK_CYAN), //$NON-NLS-1$
		FUNCTION_TYPE(FUNCTION, "function", SWT.COLOR_DARK_GREEN), //$NON-NLS-1$
		LITERAL_TYPE(LITERAL, "literal", SWT.COLOR_DARK_YELLOW), //$NON-NLS-1$
		OPERATOR_TYPE(OPERATOR, "operator", -1), //$NON-NLS-1$
		PARAM_EXPR_TYPE(PARAM_EXPR, "paramexpr", SWT.COLOR_DARK_MAGENTA), //$NON-NLS-1$
		CUSTOM_OPERATOR_TYPE(CUSTOM_OP, "customOperator", SWT.COLOR_DARK_RED), //$NON-NLS-1$
        ANNOTATION_TYPE(ANNOTATION, "annotation", SWT.COLOR_DARK_RED), //$NON-NLS-1$
        ANNOTATION_PARAMETER_TYPE(ANNOTATION_PARAMETER, "annotationParameter", SWT.COLOR_DARK_BLUE), //$NON-NLS-1$
		TARGET_FIELD_TYPE(TARGET_FIELD, "targetField", SWT.COLOR_DARK_BLUE); //$NON-NLS-1$

		private int code;
		private String key;
		private int defaultColorId;

		private Info(int code, String key, int defaultColorId) {
			this.code = code;
			this.key = key;
			this.defaultColorId = defaultColorId;
		}

		public int getCode() {
			return this.code;
		}

		public String getKey() {
			return this.key;
		}

		public int getDefaultColorId() {
			return this.defaultColorId;
		}

		/**
		 * For KEYWORD_TYPE this gives "org.talend.transform.dsql.token.keyword".
		 */
		public String getFullKey() {
			return KEY_PREFIX + "." + this.key;
		}
	}

	/**
	 * Filled once when the class loads and not changed afterwards.
	 */
	private static Map<Integer, Info> tokenInfoMap = new HashMap<Integer, Info>();

	static {
		for (Info info : Info.values()) {
			tokenInfoMap.put(Integer.valueOf(info.getCode()), info);
		}
	}

	public static Info getTokenInfo(int type) {
		// The int is boxed to Integer for the lookup, and codes outside 0 to 11 return null.
		return tokenInfoMap.get(type);
	}

}
