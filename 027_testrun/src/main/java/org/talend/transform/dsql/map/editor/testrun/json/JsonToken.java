/*
 * Defines the type codes JsonLexer assigns, and a token that keeps the parser's Token together
 * with its index, type, offsets and line. The Info enum gives each code a theme key and a default
 * color id, and a static map lets JsonStyleProvider look up an entry by code.
 */
package org.talend.transform.dsql.map.editor.testrun.json;

import java.util.HashMap;
import java.util.Map;

import org.talend.maplang.mql.interpreter.impl.json.parser.Token;
import org.talend.transform.doc.viewer.AbstractDocToken;

public class JsonToken extends AbstractDocToken {
    /**
     * Codes must stay distinct: tokenInfoMap is keyed by code, so two Info entries sharing a code
     * would leave only the later one reachable.
     */
    public static final int KEY = 0;
    public static final int STRING = 1;
    public static final int NUMBER = 2;
    public static final int BOOLEAN = 3;
    public static final int NULL = 4;
    public static final int OTHER = 5;

    private static final String KEY_PREFIX = "org.talend.transform.dsql.map.editor.testrun.json"; //$NON-NLS-1$

    public enum Info {
        BOOLEAN_TYPE(BOOLEAN, "boolean", 6), //$NON-NLS-1$
        STRING_TYPE(STRING, "string", 4), //$NON-NLS-1$
        KEY_TYPE(KEY, "key", 10), //$NON-NLS-1$
        NUMBER_TYPE(NUMBER, "number", 8), //$NON-NLS-1$
        NULL_TYPE(NULL, "null", 14), //$NON-NLS-1$
        OTHER_TYPE(OTHER, "other", -1); //$NON-NLS-1$

        private int code;
        private String key;
        private int defaultColorId;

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

        public String getFullKey() {
            // KEY_TYPE, for example, yields KEY_PREFIX followed by ".key".
            return new StringBuilder(KEY_PREFIX + ".").append(key).toString(); //$NON-NLS-1$
        }

        public int getDefaultColorId() {
            return defaultColorId;
        }
    }

    /**
     * Filled once when the class loads, before getTokenInfo can be called; a code with no entry
     * returns null.
     */
    private static Map<Integer, Info> tokenInfoMap = new HashMap<>();

    static {
        for (Info info : Info.values()) {
            tokenInfoMap.put(info.getCode(), info);
        }
    }

    public static Info getTokenInfo(int code) {
        return tokenInfoMap.get(code);
    }

    private Token token;

    public JsonToken(Token token, int index, int type, int begin, int end, int line) {
        super(index, type, begin, end, line);
        this.token = token;
    }

    public Token getToken() {
        return token;
    }

    /**
     * The text comes from the wrapped parser token, the same image whose length set the end
     * offset.
     */
    public String getImage() {
        return token.getImage();
    }
}
