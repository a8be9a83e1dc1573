/*
 * Walks a JSON string one character at a time as a state machine and reports structural events
 * (object, array, name, value, primitive start and end) to a JsonProcessor callback. The Context
 * carries the read cursor, the current State and the processor. Each State reads one character,
 * may switch the context to another State, and fires the matching callbacks. parse keeps calling
 * the current state until one returns false, which happens when input runs out. Characters a state
 * does not react to, such as whitespace outside quotes, are skipped.
 */
package org.talend.transform.signature.json;

public class JsonParser {
	
	// Private constructor
	private JsonParser() {
	}
	
	/**
	 * Source of characters plus the mutable current state; getNextChar must return -1 once input
	 * is exhausted, since every state treats -1 as the signal to stop.
	 */
	public static interface Context {
		int getNextChar();
		public State getState();
		public void setState(State state);
		public JsonProcessor getProcessor();
	}
	
	public static interface State {
		public boolean process(Context context);
	}
	
	public static interface JsonProcessor {
		public void newObject();
		public void newPrimitive();
		public void newArray();
		public void newName();
		public void addNameChar(char c);
		public void endName();
		public void newValue();
		public void addValueChar(char c);
		public void endValue();
		public void endPrimitive();
		public void endArray();
		public void endObject();
	}
	
	/**
	 * Every constant except END consumes exactly one character per process call and returns true
	 * while input remains.
	 */
	enum States implements State {
		/**
		 * Any character other than '{', '[' or '"' is dropped here, so leading whitespace before
		 * the first token is ignored.
		 */
		START {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == '{' ) {
					context.setState(OBJECT_START);
					context.getProcessor().newObject();
				}
				if ( c == '[' ) {
					context.setState(ARRAY_START);
					context.getProcessor().newArray();
				}
				if ( c == '"' ) {
					context.setState(NAME_START);
					context.getProcessor().newName();
				}
				return true;
			}
		},
		ARRAY_START {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == '{' ) {
					context.setState(OBJECT_START);
					context.getProcessor().newObject();
				} else if ( c == ']' ) {
					context.setState(ARRAY_END);
					context.getProcessor().endArray();
				} else if ( c == '"' ) { // in array, there is no name, just a value,
					context.setState(NAME_START);
					context.getProcessor().newName();
				}
				return true;
			}
		},
		OBJECT_START {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == '"' ) {
					context.setState(NAME_START);
					context.getProcessor().newName();
				} else if ( c == '}' ) {
					// end of object
					context.setState(OBJECT_END);
					context.getProcessor().endObject();
				}
				
				return true;
			}
		},
		/**
		 * Name characters are forwarded verbatim until the next '"'; a backslash gets no special
		 * treatment here.
		 */
		NAME_START {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == '"' ) {
					context.setState(NAME_END);
					context.getProcessor().endName();
				} else {
					context.getProcessor().addNameChar((char) c);
				}
				return true;
			}
		},
		/**
		 * What follows a closing quote decides its role: ':' makes it the name of a pair, while
		 * ',' or ']' means it was a string element of an array.
		 */
		NAME_END {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == ':' ) {
					context.setState(VALUE_START);
					context.getProcessor().newValue();
				} else if ( c == ']' ) {
					context.setState(ARRAY_END);
					context.getProcessor().endArray();
				} else if ( c == ',' ) {
					// Array case
					context.setState(NAME_START);
					context.getProcessor().newName();
				}
				return true;
			}
		},
		/**
		 * Unquoted values such as numbers or true are built up through addValueChar, including any
		 * spaces, until ',' or '}'; e.g. for `"a": 12}` the chars ' ', '1', '2' are added, then
		 * endValue and endObject fire.
		 */
		VALUE_START {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == ',' ) {
					context.setState(VALUE_END);
					context.getProcessor().endValue();
				} else if ( c == '"' ) {
					context.setState(PRIMITIVE_START);
					context.getProcessor().newPrimitive();
				} else if ( c == '{' ) {
					context.setState(OBJECT_START);
					context.getProcessor().newObject();
				} else if ( c == '[' ) {
					context.setState(ARRAY_START);
					context.getProcessor().newArray();
				} else if ( c == '}' ) {
					context.setState(OBJECT_END);
					context.getProcessor().endValue();
					context.getProcessor().endObject();
				} else {
					context.getProcessor().addValueChar((char) c);
				}
				return true;
			}
		},
		/**
		 * Reached after an opening quote in value position; characters up to the closing quote
		 * become the value text.
		 */
		PRIMITIVE_START {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == '"' ) {
					context.setState(PRIMITIVE_END);
					context.getProcessor().endPrimitive();
				} else {
					context.getProcessor().addValueChar((char) c);
				}
				return true;
			}
		},
		/**
		 * The closing quote of a string value is followed by a separator or closer, and each one
		 * ends the value before any enclosing object or array.
		 */
		PRIMITIVE_END {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == ',' ) {
					context.setState(VALUE_END);
					context.getProcessor().endValue();
				} else if ( c == '}' ) {
					context.setState(OBJECT_END);
					context.getProcessor().endValue();
					context.getProcessor().endObject();
				} else if ( c == ']' ) {
					context.setState(ARRAY_END);
					context.getProcessor().endValue();
					context.getProcessor().endArray();
				}
				return true;
			}
		},
		/**
		 * After a ',' between pairs only an opening quote moves on to the next name; everything
		 * else is skipped.
		 */
		VALUE_END {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == '"' ) {
					context.setState(NAME_START);
					context.getProcessor().newName();
				}
				return true;
			}
		},
		ARRAY_END {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				// START reacts to '{', '[' or '"', so after ',' the next element may be an object,
				// an array or a quoted name.
				if ( c == ',' ) {
					// No callback fires here; the following '{', '[' or '"' seen by START reports
					// the next element.
					context.setState(START);
				} else if ( c == '}' ) {
					context.setState(OBJECT_END);
					context.getProcessor().endObject();
				} else if ( c == ']' ) {
					context.setState(ARRAY_END);
					context.getProcessor().endArray();
				}
				return true;
			}
		},
		/**
		 * A closing brace can be followed by a sibling after ',', or by the close of an enclosing
		 * array or object.
		 */
		OBJECT_END {
			public boolean process(Context context) {
				int c = context.getNextChar();
				if (c == -1) 
					return false;
				if ( c == ',' ) {
					context.setState(START);
				} else if ( c == ']' ) {
					context.setState(ARRAY_END);
					context.getProcessor().endArray();
				} else if ( c == '}' ) {
					context.setState(OBJECT_END);
					context.getProcessor().endObject();
				}
				return true;
			}
		},
		END {
			public boolean process(Context context) {
				// Returning false without reading anything makes the parse loop stop at once.
				return false;
			}
		};
	}
		
	public static void parse(Context context) {
		// The state is fetched anew on each pass because process may have replaced it through
		// setState.
		while (context.getState().process(context) ) {
		}
	}

	public static void parse(final String jsonString, final JsonProcessor processor) {
		// Wraps the string in a Context whose cursor starts at 0 and whose state starts at START.
		parse(new Context() {
			{
				this._pos = 0;
				this._buffer = jsonString.toCharArray();
				this._state = States.START;
			}
			private final char[] _buffer;
			private int _pos;
			private State _state;
			@Override
			public int getNextChar() {
				// Post-increment advances the cursor; chars are returned as int so -1 can mark the
				// end.
				return (_pos < _buffer.length) ? _buffer[_pos++] : -1 ;
			}
			@Override
			public State getState() {
				return _state;
			}
			@Override
			public void setState(State state) {
				_state = state;
			}
			@Override
			public JsonProcessor getProcessor() {
				return processor;
			}
		});
	}
	
}
