package org.talend.transform.io.edi.states;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiDateConverter;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.MutableEdiDelimiters;
import org.talend.transform.io.edi.model.EdiDateElement;
import org.talend.transform.io.edi.model.EdiDateTimeElement;
import org.talend.transform.io.edi.model.EdiSimpleElement;
import org.talend.transform.io.edi.model.EdiTimeElement;

/**
 * Writes one occurrence of an element: the values of its components (a simple element is a composite
 * of one component), turned from their Avro text to their EDI form, between component separators.
 * Trailing empty components are left out.
 */
public class EdiCompositeDelegate {

    /**
     * A component and its value
     */
    public static class EdiComponent {

        /**
         * The model of the component
         */
        public final EdiSimpleElement _element;

        /**
         * The Avro schema of its value
         */
        public final Schema _schema;

        /**
         * Its sequence id, the position from 1 when the model has none
         */
        public final int _sequenceNo;

        /**
         * Its value, null until written
         */
        public String _value;

        public EdiComponent(EdiSimpleElement element, Schema schema, int sequenceNo) {
            _element = element;
            _schema = schema;
            _sequenceNo = sequenceNo;
        }
    }

    /**
     * The configuration of the writer
     */
    private final EdiConfiguration _config;

    private final MutableEdiDelimiters<?> _delimiters;

    private final EdiResultHandler _resultHandler;

    private final List<EdiComponent> _components = new ArrayList<>();

    public EdiCompositeDelegate(EdiConfiguration config, MutableEdiDelimiters<?> delimiters,
            EdiResultHandler resultHandler) {
        _config = config;
        _delimiters = delimiters;
        _resultHandler = resultHandler;
    }

    /**
     * @param sequenceNo the position of the component in its composite, from 1
     */
    public void startComponent(EdiSimpleElement element, Schema schema, int sequenceNo) {
        _components.add(new EdiComponent(element, schema, sequenceNo));
    }

    /**
     * Adds text to the value of the last component started.
     */
    public void writeValue(String value) {
        EdiComponent component = _components.get(_components.size() - 1);
        component._value = component._value == null ? value : component._value + value;
    }

    /**
     * Ends the last component started: when composite values are created as they come, its value is
     * turned to its EDI form now.
     */
    public void endComponent() {
        if (areCompositesValueCreated()) {
            EdiComponent component = _components.get(_components.size() - 1);
            component._value = getComponentValue(_components, _components.size() - 1);
        }
    }

    /**
     * Writes the occurrence when it has a value, after the given separators.
     *
     * @return whether something was written
     */
    public boolean write(String separators) {
        StringBuilder sb = new StringBuilder();
        int written = 0;
        for (int i = 0; i < _components.size(); i++) {
            String value = areCompositesValueCreated() ? _components.get(i)._value
                    : getComponentValue(_components, i);
            if (value != null && !value.isEmpty()) {
                for (int sep = written; sep < position(i); sep++) {
                    sb.append(_delimiters.getComponentSeparator());
                }
                sb.append(value);
                written = position(i);
            }
        }
        _components.clear();
        if (sb.length() == 0) {
            return false;
        }
        _resultHandler.write(separators);
        _resultHandler.write(sb.toString());
        return true;
    }

    /**
     * The position of a component in its composite, from its sequence id
     */
    private int position(int i) {
        return _components.get(i)._sequenceNo - 1;
    }

    /**
     * The EDI form of the value of a component: dates and times from ISO 8601 to the form that the
     * "talend.data.format" of their schema names, or the default one.
     */
    protected String getComponentValue(List<EdiComponent> composites, int index) {
        EdiComponent component = composites.get(index);
        String value = component._value;
        if (value == null || value.isEmpty()) {
            return value;
        }
        String format = component._schema.getProp("talend.data.format");
        if (component._element instanceof EdiDateElement) {
            return EdiDateConverter.fromISODate(LocalDate.parse(value), format == null
                    ? EdiDateElement.DateFormat.getDefault() : EdiDateElement.DateFormat.from(format.length()));
        } else if (component._element instanceof EdiDateTimeElement) {
            return EdiDateConverter.fromISODateTime(LocalDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME),
                    EdiDateTimeElement.DateTimeFormat.from(format == null ? 0 : format.length()));
        } else if (component._element instanceof EdiTimeElement) {
            return EdiDateConverter.fromISOTime(LocalTime.parse(value), format == null
                    ? EdiTimeElement.TimeFormat.getDefault() : EdiTimeElement.TimeFormat.from(format.length()));
        }
        return getEscapedValue(value);
    }

    /**
     * The value as written; the standards with a release character put it before the delimiters.
     */
    protected String getEscapedValue(String value) {
        return value;
    }

    /**
     * Whether the EDI form of a component is made when the component ends (true), or when the whole
     * occurrence is written (false), so that it may depend on the components after it.
     */
    protected boolean areCompositesValueCreated() {
        return true;
    }

    public MutableEdiDelimiters<?> getMutableDelimiters() {
        return _delimiters;
    }
}
