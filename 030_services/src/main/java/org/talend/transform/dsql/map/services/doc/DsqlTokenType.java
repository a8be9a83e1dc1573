package org.talend.transform.dsql.map.services.doc;

import java.util.HashMap;
import java.util.Map;

/**
 * DSQL token types.
 */
public class DsqlTokenType {

	private static final String KEY_PREFIX = "org.talend.transform.dsql.token"; //$NON-NLS-1$

	/**
	 * These codes are compared with DocToken.getType() and used as map keys. CUSTOM_OP and
	 * ANNOTATION have no Info entry.
	 */
	public static final int KEYWORD = 0;
	public static final int HPATH = 1;
	public static final int VARIABLE = 2;
	public static final int FUNCTION = 3;
	public static final int LITERAL = 4;
	public static final int OPERATOR = 5;
	public static final int PARAM_EXPR = 6;
	public static final int CUSTOM_OP = 7;
	public static final int ANNOTATION = 8;
	public static final int OTHER = 9;

	/**
	 * Token information.
	 */
	public enum Info {
		KEYWORD_TYPE(KEYWORD, "keyword", 4), //$NON-NLS-1$
		HPATH_TYPE(HPATH, "hpath", 10), //$NON-NLS-1$
		VARIABLE_TYPE(VARIABLE, "variable", 14), //$NON-NLS-1$
		FUNCTION_TYPE(FUNCTION, "function", 6), //$NON-NLS-1$
		LITERAL_TYPE(LITERAL, "literal", 8), //$NON-NLS-1$
		OPERATOR_TYPE(OPERATOR, "operator", -1), //$NON-NLS-1$
		PARAM_EXPR_TYPE(PARAM_EXPR, "paramexpr", 12), //$NON-NLS-1$
		OTHER_TYPE(OTHER, "other", -1); //$NON-NLS-1$

		/** Token code **/
		private int code;
		/** Token key **/
		private String key;
		/** The default color code. **/
		private int defaultColorId;

		/**
		 * Constructs a {@code Info} instance with code, key and default color id.
		 * @param code code
		 * @param key key
		 * @param defaultColorId default color id. 
		 */
		Info(int code, String key, int defaultColorId) {
			this.code = code;
			this.key = key;
			this.defaultColorId = defaultColorId;
		}

		public int getCode() {
			return code;
		}

		public String getKey() {
			return key;
		}

		public int getDefaultColorId() {
			return defaultColorId;
		}
		
		/**
		 * @return the full key ie prefix.key.
		 */
		public String getFullKey() {
			// For HPATH_TYPE this gives "org.talend.transform.dsql.token.hpath".
			return new StringBuilder(KEY_PREFIX).append('.').append(key).toString();
		}

	}

	/** Token information by DSQL token type. **/
	private static Map<Integer, Info> tokenInfoMap = new HashMap<Integer, Info>();

	static {
		// Each Info is stored under its code. Two entries sharing a code would leave only the
		// later one in the map.
		for (Info info: Info.values()) {
			tokenInfoMap.put(info.getCode(), info);
		}
	}

	/**
	 * Returns the token information related to the given token type.
	 * @param type DSQL token type.
	 * @return Token information.
	 */
	public static Info getTokenInfo(int type) {
		// Returns null for codes without an Info, such as CUSTOM_OP (7), ANNOTATION (8) or any
		// value outside 0..9.
		return tokenInfoMap.get(type);
	}

}
