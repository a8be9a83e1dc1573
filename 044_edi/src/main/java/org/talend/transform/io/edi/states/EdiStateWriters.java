package org.talend.transform.io.edi.states;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.MutableEdiDelimiters;
import org.talend.transform.io.edi.model.EdiCompositeElement;
import org.talend.transform.io.edi.model.EdiElement;
import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.model.EdiModel;
import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.model.EdiSimpleElement;

/**
 * The EDI writer engine. It follows the records and values of the Avro structure (the events of the
 * SAX writer) along the model of the configuration: loops write nothing, a segment writes its name,
 * its elements and its terminator, and an element or composite writes its value after the separators
 * that lead to its position. Empty elements at the end of a segment are left out; a repeated element
 * is joined with the repetition separator. What the model does not hold is not written.
 */
public abstract class EdiStateWriters {

    private final EdiConfiguration _configuration;

    private final MutableEdiDelimiters<?> _delimiters;

    private final Deque<State> _states = new ArrayDeque<>();

    private EdiResultHandler _resultHandler;

    protected EdiStateWriters(EdiConfiguration configuration, MutableEdiDelimiters<?> delimiters) {
        _configuration = configuration;
        _delimiters = delimiters;
    }

    public void initialize(EdiResultHandler resultHandler) {
        _resultHandler = resultHandler;
        _states.clear();
    }

    /**
     * Starts a record or a value.
     *
     * @param field its field in the parent record, null for the root
     */
    public void startState(Schema schema, Field field) {
        State parent = _states.peek();
        _states.push(parent == null ? new LoopState(_configuration.getLoop()) : parent.start(schema, field));
    }

    public void endState(Schema schema, Field field) {
        _states.pop().end();
    }

    public void writeValue(String value) {
        _states.peek().write(value);
    }

    /**
     * Ends what is still open.
     */
    public void terminate() {
        while (!_states.isEmpty()) {
            _states.pop().end();
        }
    }

    /**
     * @return the writer of one element occurrence
     */
    protected abstract EdiCompositeDelegate createCompositeDelegate();

    /**
     * The value of a simple element, as the standard needs it in its segment.
     *
     * @param index the position of the element in the segment, from 0
     */
    protected String getElementValue(EdiSegment segment, int index, String value) {
        return value;
    }

    protected EdiConfiguration getConfiguration() {
        return _configuration;
    }

    protected MutableEdiDelimiters<?> getMutableDelimiters() {
        return _delimiters;
    }

    protected EdiResultHandler getResultHandler() {
        return _resultHandler;
    }

    /**
     * The model named like the field (the schema for the alternative of a choice), at the position
     * of the field when several have that name.
     */
    private static <T extends EdiModel> T find(List<T> content, Schema schema, Field field) {
        String name = field == null || AvroSchemaUtils.isInvisible(field) ? AvroSchemaUtils.getOriginalName(schema)
                : AvroSchemaUtils.getOriginalName(field);
        T found = null;
        for (T model : content) {
            if (model.getName().equals(name)) {
                if (field == null || model.getPositionWithinParent() == field.pos()) {
                    return model;
                }
                found = found == null ? model : found;
            }
        }
        return found;
    }

    /**
     * What is written for a record or a value; a state that the model does not hold writes nothing.
     */
    private static class State {

        State start(Schema schema, Field field) {
            return new State();
        }

        void write(String value) {
        }

        void end() {
        }
    }

    private class LoopState extends State {

        private final EdiLoop _loop;

        LoopState(EdiLoop loop) {
            _loop = loop;
        }

        @Override
        State start(Schema schema, Field field) {
            // the fields of an invisible record stand in this loop
            if (field != null && AvroSchemaUtils.isInvisible(field)
                    && AvroSchemaUtils.isRecord(AvroSchemaUtils.getInnerSchema(field.schema()))) {
                return new LoopState(_loop);
            }
            EdiModel child = find(_loop.getContent(), schema, field);
            if (child instanceof EdiLoop) {
                return new LoopState((EdiLoop) child);
            } else if (child instanceof EdiSegment) {
                return new SegmentState((EdiSegment) child);
            }
            return new State();
        }
    }

    private class SegmentState extends State {

        private final EdiSegment _segment;

        /**
         * The position of the last element written, -1 before the first
         */
        private int _last = -1;

        SegmentState(EdiSegment segment) {
            _segment = segment;
            _resultHandler.write(segment.getName());
        }

        @Override
        State start(Schema schema, Field field) {
            EdiElement element = find(_segment.getElements(), schema, field);
            if (element == null) {
                return new State();
            }
            int index = element.getSequenceId() > 0 ? element.getSequenceId() - 1
                    : _segment.getElements().indexOf(element);
            if (element instanceof EdiCompositeElement) {
                return new CompositeState((EdiCompositeElement) element, index, this);
            }
            return new SimpleState((EdiSimpleElement) element, schema, index, this);
        }

        /**
         * Writes an occurrence of the element at the index, after an element separator for each
         * position from the last one written, or after a repetition separator for another occurrence
         * of that element.
         */
        void writeElement(int index, EdiCompositeDelegate occurrence) {
            StringBuilder separators = new StringBuilder();
            if (index == _last) {
                separators.append(_delimiters.getRepetitionSeparator());
            }
            for (int i = _last; i < index; i++) {
                separators.append(_delimiters.getElementSeparator());
            }
            if (occurrence.write(separators.toString())) {
                _last = index;
            }
        }

        @Override
        void end() {
            _resultHandler.endSegment(_delimiters.getSegmentTerminator());
        }
    }

    private class SimpleState extends State {

        private final EdiCompositeDelegate _occurrence = createCompositeDelegate();

        private final StringBuilder _value = new StringBuilder();

        private final int _index;

        private final SegmentState _segment;

        SimpleState(EdiSimpleElement element, Schema schema, int index, SegmentState segment) {
            _occurrence.startComponent(element, schema, 1);
            _index = index;
            _segment = segment;
        }

        @Override
        void write(String value) {
            _value.append(value);
        }

        @Override
        void end() {
            _occurrence.writeValue(getElementValue(_segment._segment, _index, _value.toString()));
            _occurrence.endComponent();
            _segment.writeElement(_index, _occurrence);
        }
    }

    private class CompositeState extends State {

        private final EdiCompositeDelegate _occurrence = createCompositeDelegate();

        private final EdiCompositeElement _composite;

        private final int _index;

        private final SegmentState _segment;

        CompositeState(EdiCompositeElement composite, int index, SegmentState segment) {
            _composite = composite;
            _index = index;
            _segment = segment;
        }

        @Override
        State start(Schema schema, Field field) {
            EdiSimpleElement component = find(_composite.getComponents(), schema, field);
            if (component == null) {
                return new State();
            }
            int sequenceNo = component.getSequenceId() > 0 ? component.getSequenceId()
                    : _composite.getComponents().indexOf(component) + 1;
            _occurrence.startComponent(component, schema, sequenceNo);
            return new State() {

                @Override
                void write(String value) {
                    _occurrence.writeValue(value);
                }

                @Override
                void end() {
                    _occurrence.endComponent();
                }
            };
        }

        @Override
        void end() {
            _segment.writeElement(_index, _occurrence);
        }
    }
}
