package org.talend.transform.io.hl7v2.states;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.hl7v2.Hl7v2RepConfiguration;

/**
 * Writes HL7 v2 messages from the states the writer opens and closes: the message, its loops
 * (records named "Loop-..."), its segments (the other records of a message or loop), their fields,
 * the components of a field and the subcomponents of a component. A segment is its name, then its
 * fields after the field delimiter, each at its place in the segment (empty fields between them
 * keep their delimiters; repeats of a field are joined by the repetition delimiter); the components
 * and subcomponents are joined the same way by theirs. The header segments (MSH, FHS, BHS) declare
 * the delimiters of the settings in their first two fields. Values holding a delimiter are escaped
 * (\F\, \S\, \T\, \R\, \E\).
 */
public class Hl7v2StateWriters {

    private enum Kind {
        MESSAGE, LOOP, SEGMENT, FIELD, COMPONENT, SUBCOMPONENT
    }

    private static class State {
        private final Kind _kind;
        private final Schema _schema;
        // place of the last child written (field, component or subcomponent)
        private int _lastChild;
        // a header segment, or the delimiters' fields of a header segment (not written)
        private boolean _header;

        private State(Kind kind, Schema schema, int lastChild) {
            _kind = kind;
            _schema = schema;
            _lastChild = lastChild;
        }
    }

    private Hl7v2RepConfiguration _configuration;
    private Hl7v2ResultHandler _resultHandler;
    private final Deque<State> _states = new ArrayDeque<>();

    public void initialize(Hl7v2RepConfiguration configuration, Hl7v2ResultHandler resultHandler) {
        _configuration = configuration;
        _resultHandler = resultHandler;
        _states.clear();
    }

    public void startState(Schema schema, Field field) {
        State parent = _states.peek();
        if (parent == null) {
            _states.push(new State(Kind.MESSAGE, schema, -1));
            return;
        }
        State state;
        switch (parent._kind) {
        case MESSAGE:
        case LOOP:
            if (isLoop(schema, field)) {
                state = new State(Kind.LOOP, schema, -1);
            } else {
                state = startSegment(schema, field);
            }
            break;
        case SEGMENT:
            state = new State(Kind.FIELD, schema, 0);
            if (parent._header && field.pos() <= 1) {
                state._header = true;
            } else {
                writeDelimiters(parent, field.pos(), _configuration.getFieldDelimiter(), true);
            }
            break;
        case FIELD:
            state = new State(Kind.COMPONENT, schema, 0);
            state._header = parent._header;
            if (!parent._header) {
                writeDelimiters(parent, field.pos(), _configuration.getComponentDelimiter(), false);
            }
            break;
        default:
            state = new State(Kind.SUBCOMPONENT, schema, 0);
            state._header = parent._header;
            if (!parent._header) {
                writeDelimiters(parent, field.pos(), _configuration.getSubComponentDelimiter(), false);
            }
            break;
        }
        _states.push(state);
    }

    public void endState(Schema schema, Field field) {
        State state = _states.pop();
        if (state._kind == Kind.SEGMENT) {
            if (_configuration.isIncludeEmptyTrailingFields()) {
                Schema record = AvroSchemaUtils.getMandatorySchema(state._schema);
                for (int i = state._lastChild + 1; i < record.getFields().size(); i++) {
                    _resultHandler.write(_configuration.getFieldDelimiter());
                }
            }
            _resultHandler.write(_configuration.getSegmentDelimiter());
        }
    }

    /**
     * Writes a piece of the value of the field, component or subcomponent open.
     */
    public void writeValue(String value) {
        State state = _states.peek();
        if (state == null || state._header) {
            return;
        }
        _resultHandler.write(escape(value));
    }

    private State startSegment(Schema schema, Field field) {
        String name = field == null ? AvroSchemaUtils.getOriginalName(schema) : AvroSchemaUtils.getOriginalName(field);
        _resultHandler.write(name);
        State state = new State(Kind.SEGMENT, schema, -1);
        if ("MSH".equals(name) || "FHS".equals(name) || "BHS".equals(name)) {
            // field 1 is the field delimiter, field 2 the other delimiters
            _resultHandler.write(_configuration.getFieldDelimiter() + _configuration.getComponentDelimiter()
                    + _configuration.getRepetitionDelimiter() + _configuration.getEscapeChar()
                    + _configuration.getSubComponentDelimiter());
            state._header = true;
            state._lastChild = 1;
        }
        return state;
    }

    /**
     * The delimiters before the child at the given place: one per place skipped since the last
     * child written, or the repetition delimiter for a repeat of the last child.
     */
    private void writeDelimiters(State parent, int pos, String delimiter, boolean repeatable) {
        if (repeatable && pos == parent._lastChild) {
            _resultHandler.write(_configuration.getRepetitionDelimiter());
            return;
        }
        for (int i = parent._lastChild; i < pos; i++) {
            _resultHandler.write(delimiter);
        }
        parent._lastChild = pos;
    }

    private static boolean isLoop(Schema schema, Field field) {
        String name = field == null ? AvroSchemaUtils.getOriginalName(schema) : AvroSchemaUtils.getOriginalName(field);
        return name.startsWith("Loop-") || AvroSchemaUtils.getOriginalName(AvroSchemaUtils.getMandatorySchema(schema)).startsWith("Loop-");
    }

    private String escape(String value) {
        String esc = _configuration.getEscapeChar();
        if (esc == null || esc.isEmpty()) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            String c = value.substring(i, i + 1);
            if (c.equals(esc)) {
                sb.append(esc).append('E').append(esc);
            } else if (c.equals(_configuration.getFieldDelimiter())) {
                sb.append(esc).append('F').append(esc);
            } else if (c.equals(_configuration.getComponentDelimiter())) {
                sb.append(esc).append('S').append(esc);
            } else if (c.equals(_configuration.getSubComponentDelimiter())) {
                sb.append(esc).append('T').append(esc);
            } else if (c.equals(_configuration.getRepetitionDelimiter())) {
                sb.append(esc).append('R').append(esc);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
