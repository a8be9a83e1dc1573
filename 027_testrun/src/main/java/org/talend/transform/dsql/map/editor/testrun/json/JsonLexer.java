/*
 * Turns JSON text into positioned, typed tokens for a document viewer. tokenize runs the parser's
 * JSONLexer to EOF, then convertTokens walks the collected tokens in order, classifying each
 * through getType and placing it in the text through createJsonToken. getType also keeps a stack
 * of open record and array contexts, so a string counts as a key only while the innermost open
 * record expects one. Unbalanced brackets and misplaced colons or commas raise JsonLexerException.
 * The context fields are reset at the start of each convertTokens call, so one instance can
 * tokenize several documents in turn.
 */
package org.talend.transform.dsql.map.editor.testrun.json;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ILineTracker;
import org.talend.maplang.mql.interpreter.impl.json.parser.JSONConstants;
import org.talend.maplang.mql.interpreter.impl.json.parser.JSONLexer;
import org.talend.maplang.mql.interpreter.impl.json.parser.Token;
import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocLexerException;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.editor.testrun.Messages;

public class JsonLexer implements DocLexer {

    /**
     * Holds the containers that enclose currentContext, innermost on top. The outermost container
     * is never pushed, so the stack stays empty while at most one container is open.
     */
    private Stack<JsonContext> contextStack = new Stack<>();

    /**
     * Innermost open record or array, or null outside any container: before the first bracket or
     * after the top-level container closes.
     */
    private JsonContext currentContext = null;

    @Override
    public List<? extends DocToken> tokenize(String content, ILineTracker lineTracker) throws DocLexerException {
        List<DocToken> jsonTokens = new ArrayList<DocToken>();
        try {
            JSONLexer jsonLexer = new JSONLexer(new StringReader(content));
            populateTokens(jsonLexer, jsonTokens, lineTracker);
        } catch (Exception e) {
            // Any failure from the parser or from the conversion, including a JsonLexerException,
            // is rethrown as a new JsonLexerException with the original message, which fits the
            // DocLexerException the interface declares.
            throw new JsonLexerException(e.getMessage());
        }
        return jsonTokens;
    }

    protected void populateTokens(JSONLexer jsonLexer, List<DocToken> jsonTokens, ILineTracker lineTracker) {
        List<Token> tokens = new ArrayList<>();
        // All tokens are read before any conversion, so a parser error is raised before any
        // DocToken is built; the EOF token is not added to the list.
        Token token = jsonLexer.getNextToken();
        while (token.getType() != JSONConstants.TokenType.EOF) {
            tokens.add(token);
            token = jsonLexer.getNextToken();
        }
        convertTokens(tokens, jsonTokens, lineTracker);
    }

    protected void convertTokens(List<Token> tokens, List<DocToken> jsonTokens, ILineTracker lineTracker) {
        // Clears bracket-tracking state left by a previous document, including one that stopped
        // part way through with an exception.
        contextStack.clear();
        currentContext = null;

        int size = tokens.size();
        for (int i = 0; i < size; i++) {
            Token token = tokens.get(i);
            // getType has to run for every token in document order, because it updates the context
            // stack as a side effect; i becomes the token's index.
            int type = getType(token);
            if (type >= 0) {
                DocToken jsonToken = createJsonToken(token, type, i, lineTracker);
                jsonTokens.add(jsonToken);
            }
        }
    }

    protected DocToken createJsonToken(Token token, int type, int index, ILineTracker lineTracker) {
        // 0-based line index
        int lineIndex = getBeginLine(token) - 1;
        int lineOffset;
        try {
            // Fails when the parser reports a line that lineTracker does not have, for example a
            // tracker built from different text than content; the message carries the token index,
            // not the line.
            lineOffset = lineTracker.getLineOffset(lineIndex);
        } catch (BadLocationException e) {
            throw new JsonLexerException(Messages.getMessage("JsonLexer.invalidLineIndex", index)); //$NON-NLS-1$
        }

        int beginOffset = getBeginColumn(token) - 1 + lineOffset;
        // The token is taken to lie on one line, with its image length as its span.
        int endOffset = beginOffset + getImage(token).length();

        return new JsonToken(token, index, type, beginOffset, endOffset, lineIndex);
    }

    /**
     * getBeginLine, getBeginColumn and getImage are hooks a subclass can override to change where
     * token positions and text come from.
     */
    protected int getBeginLine(Token token) {
        return token.getBeginLine();
    }

    protected int getBeginColumn(Token token) {
        return token.getBeginColumn();
    }

    protected String getImage(Token token) {
        return token.getImage();
    }

    /**
     * Returns the type of the given token and updates the current record/array
     * context. A negative value means that no {@code JsonToken} instance is
     * created for the token.
     *
     * @param token
     *            - the {@code Token} instance representing a JSON token in the
     *            analyzed document
     * @return the integer code that represents the type of the token (see
     *         {@code JsonToken} constants)
     */
    protected int getType(Token token) {
        switch (token.getType()) {
        case LEFT_CURLY_BRACKET:
            enterRecord();
            return JsonToken.OTHER;
        case RIGHT_CURLY_BRACKET:
            exitRecord();
            return JsonToken.OTHER;
        case LEFT_SQ_BRACKET:
            enterArray();
            return JsonToken.OTHER;
        case RIGHT_SQ_BRACKET:
            exitArray();
            return JsonToken.OTHER;
        case COLON:
            // A colon is valid only right after a key inside a record; it moves the record to its
            // value part, so the next string is styled as a value.
            if (currentContext == null || currentContext.getKind() != JsonContext.Kind.RECORD
                    || currentContext.isRecordValue()) {
                throw new JsonLexerException(Messages.getMessage("JsonLexer.invalidJson")); //$NON-NLS-1$
            } else {
                currentContext.setRecordPart(JsonContext.RecordPart.VALUE);
            }
            return JsonToken.OTHER;
        case COMMA:
            // Inside a record a comma must follow a value and returns the record to its key part;
            // inside an array it changes nothing. A comma outside any container, or right after a
            // key, is rejected.
            if (currentContext == null || currentContext.isRecordKey()) {
                throw new JsonLexerException(Messages.getMessage("JsonLexer.invalidJson")); //$NON-NLS-1$
            } else if (currentContext.isRecordValue()) {
                currentContext.setRecordPart(JsonContext.RecordPart.KEY);
            }
            return JsonToken.OTHER;
        case NUMBER_INTEGER:
        case NUMBER_DECIMAL:
            return JsonToken.NUMBER;
        case TRUE:
        case FALSE:
            return JsonToken.BOOLEAN;
        case NULL:
            return JsonToken.NULL;
        case STRING_DOUBLE_EMPTY:
        case STRING_DOUBLE_NONEMPTY:
            // For {"a": ["b"]}, "a" arrives while the record expects a key, so it is KEY. "b"
            // arrives with the array as current context, so it is STRING, even though the
            // enclosing record is in its value part.
            if (currentContext != null && currentContext.isRecordKey()) {
                return JsonToken.KEY;
            }
            return JsonToken.STRING;
        default:
            break;
        }
        return JsonToken.OTHER;
    }

    protected void enterRecord() {
        // Saves the enclosing container so exitContext can restore it; a top-level container has
        // nothing to save.
        if (currentContext != null) {
            contextStack.push(currentContext);
        }
        // A new record starts in its key part.
        currentContext = JsonContext.newRecordContext();
    }

    protected void exitRecord() {
        exitContext(JsonContext.Kind.RECORD);
    }

    protected void exitContext(JsonContext.Kind kind) {
        // A closing bracket must match the kind of the innermost open container; a closing bracket
        // with no container open is also an error.
        if (currentContext == null || currentContext.getKind() != kind) {
            throw new JsonLexerException(Messages.getMessage("JsonLexer.invalidJson")); //$NON-NLS-1$
        }
        // Popping restores the parent with the record part it had, so after a nested value closes,
        // the parent stays in its value part until the next comma.
        if (!contextStack.isEmpty()) {
            currentContext = contextStack.pop();
        } else {
            currentContext = null;
        }
    }

    protected void enterArray() {
        if (currentContext != null) {
            contextStack.push(currentContext);
        }
        currentContext = JsonContext.newArrayContext();
    }

    protected void exitArray() {
        exitContext(JsonContext.Kind.ARRAY);
    }

    /**
     * Tracks one open container. recordPart is null for arrays, so both isRecordKey and
     * isRecordValue are false there.
     */
    private static class JsonContext {
        public enum Kind {
            RECORD, ARRAY
        }

        public enum RecordPart {
            KEY, VALUE
        }

        public static JsonContext newRecordContext() {
            return new JsonContext(Kind.RECORD, RecordPart.KEY);
        }

        public static JsonContext newArrayContext() {
            return new JsonContext(Kind.ARRAY, null);
        }

        private JsonContext.Kind kind;
        private JsonContext.RecordPart recordPart;

        private JsonContext(JsonContext.Kind kind, JsonContext.RecordPart recordPart) {
            this.kind = kind;
            this.recordPart = recordPart;
        }

        public JsonContext.Kind getKind() {
            return kind;
        }

        public boolean isRecordKey() {
            if (kind == JsonContext.Kind.RECORD && recordPart == JsonContext.RecordPart.KEY) {
                return true;
            }
            return false;
        }

        public boolean isRecordValue() {
            if (kind == JsonContext.Kind.RECORD && recordPart == JsonContext.RecordPart.VALUE) {
                return true;
            }
            return false;
        }

        public void setRecordPart(JsonContext.RecordPart recordPart) {
            this.recordPart = recordPart;
        }
    }
}
