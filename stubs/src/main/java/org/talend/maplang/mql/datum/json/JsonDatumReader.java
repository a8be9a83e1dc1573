// Stand-in for the DSQL language library (not served): reads a JSON text into the values of the interpreter (objects as
// ordered maps, arrays as lists, integers as Integer or Long, other numbers as BigDecimal), and the schema of the data.
package org.talend.maplang.mql.datum.json;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.mql.datum.MqlDatum;
import org.talend.maplang.mql.datum.MqlReader;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterException;
import org.talend.maplang.mql.interpreter.impl.json.parser.JSONConstants.TokenType;
import org.talend.maplang.mql.interpreter.impl.json.parser.JSONLexer;
import org.talend.maplang.mql.interpreter.impl.json.parser.Token;
import org.talend.maplang.mql.interpreter.impl.schema.MqlDatumSchemaBuilder;
import org.talend.maplang.mql.schema.impl.MqlSchemaBuilderMode;

public class JsonDatumReader implements MqlReader {

	private final MqlInterpreterContext context;
	private MqlSchemaBuilderMode mqlSchemaBuilderMode = MqlSchemaBuilderMode.FIRST;
	private JSONLexer lexer;
	private Token token;

	public JsonDatumReader(MqlInterpreterContext context) {
		this.context = context;
	}

	public MqlInterpreterContext getContext() {
		return context;
	}

	public void setMqlSchemaBuilderMode(MqlSchemaBuilderMode mqlSchemaBuilderMode) {
		this.mqlSchemaBuilderMode = mqlSchemaBuilderMode;
	}

	public MqlSchemaBuilderMode getMqlSchemaBuilderMode() {
		return mqlSchemaBuilderMode;
	}

	/** datum: a JSON text (String) or a Reader of one. */
	@Override
	public MqlDatum read(String name, Object datum) {
		return readJsonDatum(name, datum instanceof Reader ? (Reader) datum : new StringReader(String.valueOf(datum)));
	}

	public MqlDatum readJsonDatum(String name, String json) {
		return readJsonDatum(name, new StringReader(json));
	}

	public MqlDatum readJsonDatum(String name, Reader json) {
		lexer = new JSONLexer(json);
		token = lexer.getNextToken();
		Object value = value();
		if (token.getType() != TokenType.EOF) {
			throw error("end of the JSON text expected");
		}
		return new MqlDatum(name, value, MqlDatumSchemaBuilder.build(value, mqlSchemaBuilderMode));
	}

	private Token next() {
		Token current = token;
		token = lexer.getNextToken();
		return current;
	}

	private void expect(TokenType type) {
		if (token.getType() != type) {
			throw error(type + " expected");
		}
		next();
	}

	private Object value() {
		Token t = next();
		switch (t.getType()) {
		case LEFT_CURLY_BRACKET:
			Map<String, Object> record = new LinkedHashMap<>();
			if (token.getType() != TokenType.RIGHT_CURLY_BRACKET) {
				do {
					if (token.getType() != TokenType.STRING_DOUBLE_EMPTY
							&& token.getType() != TokenType.STRING_DOUBLE_NONEMPTY) {
						throw error("a key expected");
					}
					String key = unescape(next().getImage());
					expect(TokenType.COLON);
					record.put(key, value());
				} while (accept(TokenType.COMMA));
			}
			expect(TokenType.RIGHT_CURLY_BRACKET);
			return record;
		case LEFT_SQ_BRACKET:
			List<Object> array = new ArrayList<>();
			if (token.getType() != TokenType.RIGHT_SQ_BRACKET) {
				do {
					array.add(value());
				} while (accept(TokenType.COMMA));
			}
			expect(TokenType.RIGHT_SQ_BRACKET);
			return array;
		case STRING_DOUBLE_EMPTY:
		case STRING_DOUBLE_NONEMPTY:
			return unescape(t.getImage());
		case NUMBER_INTEGER:
			java.math.BigInteger integer = new java.math.BigInteger(t.getImage());
			if (integer.bitLength() < 32) {
				return integer.intValue();
			}
			return integer.bitLength() < 64 ? (Object) integer.longValue() : integer;
		case NUMBER_DECIMAL:
			return new BigDecimal(t.getImage());
		case TRUE:
			return Boolean.TRUE;
		case FALSE:
			return Boolean.FALSE;
		case NULL:
			return null;
		default:
			throw new MqlInterpreterException("JSON: unexpected '" + t.getImage() + "'", t.getRange());
		}
	}

	private boolean accept(TokenType type) {
		if (token.getType() == type) {
			next();
			return true;
		}
		return false;
	}

	private MqlInterpreterException error(String message) {
		return new MqlInterpreterException("JSON: " + message, token.getRange());
	}

	private static String unescape(String image) {
		StringBuilder buf = new StringBuilder();
		for (int i = 1; i < image.length() - 1; i++) {
			char c = image.charAt(i);
			if (c != '\\') {
				buf.append(c);
				continue;
			}
			c = image.charAt(++i);
			switch (c) {
			case 'b':
				buf.append('\b');
				break;
			case 'f':
				buf.append('\f');
				break;
			case 'n':
				buf.append('\n');
				break;
			case 'r':
				buf.append('\r');
				break;
			case 't':
				buf.append('\t');
				break;
			case 'u':
				buf.append((char) Integer.parseInt(image.substring(i + 1, i + 5), 16));
				i += 4;
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
