/*
 * Turns the components of a composite into EDIFACT text while writing. Date, datetime and time
 * components that have both a model element and a value are reformatted from ISO form to EDIFACT
 * form, and a datetime reads its format qualifier from a sibling in the same list. Every other
 * component is escaped character by character with the release character of the current
 * delimiters.
 */
package org.talend.transform.io.edi.edifact;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.talend.transform.io.edi.EdiDateConverter;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.model.EdiDateElement;
import org.talend.transform.io.edi.model.EdiDateTimeElement;
import org.talend.transform.io.edi.model.EdiTimeElement;
import org.talend.transform.io.edi.states.EdiCompositeDelegate;

public class EdifactCompositeStateWriter extends EdiCompositeDelegate {

    /**
     * Qualifier used when no sibling supplies one; it is parsed as an int and passed to
     * EdifactDateConverter.fromLocalDate.
     */
    private static final String DEFAULT_DATETIME_QUALIFIER = "102";

    public EdifactCompositeStateWriter(final EdifactConfiguration config, final EdifactMutableDelimiters delimiters,
            final EdiResultHandler resultHandler) {
        super(config, delimiters, resultHandler);
    }

    @Override
    protected String getComponentValue(final List<EdiComponent> composites, final int index) {
        final EdiComponent component = composites.get(index);
        // Without an element or a value there is no type to dispatch on, so the value goes
        // straight to escaping, which returns null for null. The branches are tried in this order
        // and the first matching type wins.
        if (component._element != null && component._value != null) {

            if (component._element instanceof EdiDateTimeElement) {
                return handleDateTimeElement(composites, component);
            } else if (component._element instanceof EdiDateElement) {
                return handleDateElement(component);
            } else if (component._element instanceof EdiTimeElement) {
                return handleTimeElement(component);
            }
        }
        return getEscapedValue(component._value);
    }

    private static String handleDateTimeElement(final List<EdiComponent> composites, final EdiComponent component) {
        String format = getDateFormat(composites, component);
        // Only the date part of the ISO date-time is kept and the time is dropped; a non-numeric
        // qualifier then makes Integer.parseInt throw.
        final LocalDate localDate = LocalDateTime.parse(component._value, DateTimeFormatter.ISO_DATE_TIME).toLocalDate();
        if (format == null) {
            format = DEFAULT_DATETIME_QUALIFIER;
        }
        return EdifactDateConverter.fromLocalDate(localDate, Integer.parseInt(format));
    }

    private static String handleDateElement(final EdiComponent component) {
        final LocalDate localDate = LocalDate.parse(component._value);
        final String format = component._schema.getProp("talend.data.format");
        // Only the length of the talend.data.format schema property picks the date format, not its
        // characters; without the property the default format is used.
        final EdiDateElement.DateFormat dateFormat = format == null ? EdiDateElement.DateFormat.getDefault()
                : EdiDateElement.DateFormat.from(format.length());
        return EdiDateConverter.fromISODate(localDate, dateFormat);
    }

    private static String handleTimeElement(final EdiComponent component) {
        final LocalTime localTime = LocalTime.parse(component._value);
        EdiTimeElement.TimeFormat dateFormat = null;
        // Whole-second times skip the schema lookup: 10:15:30 has seconds and no fraction, so it
        // takes HHMMSS, and 10:15:00 takes HHMM. Only a time with a fraction, such as 10:15:00.5,
        // falls back to the schema property, chosen by its length as for dates.
        if (localTime.getSecond() > 0 && localTime.getNano() == 0) {
            dateFormat = EdiTimeElement.TimeFormat.HHMMSS;
        } else if (localTime.getSecond() == 0 && localTime.getNano() == 0) {
            dateFormat = EdiTimeElement.TimeFormat.HHMM;
        } else {
            final String format = component._schema.getProp("talend.data.format");
            dateFormat = format == null ? EdiTimeElement.TimeFormat.getDefault()
                    : EdiTimeElement.TimeFormat.from(format.length());
        }
        return EdiDateConverter.fromISOTime(localTime, dateFormat);
    }

    /**
     * Returns the value of the component following the given one, which holds the date/time format qualifier.
     */
    private static String getDateFormat(final List<EdiComponent> composites, final EdiComponent component) {
        for (final EdiComponent sibling : composites) {
            // The qualifier is the sibling whose element sequence id is one past this component's
            // sequence number; the first such sibling wins, and its value may itself be null.
            if (sibling._element != null && sibling._element.getSequenceId() == component._sequenceNo + 1) {
                return sibling._value;
            }
        }
        return null;
    }

    protected String getEscapedValue(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            strBuffer.append(escapeIfSpecialCharacter(c));
        }
        return strBuffer.toString();
    }

    private String escapeIfSpecialCharacter(final char c) {
        final EdifactMutableDelimiters delimiters = getMutableDelimiters();
        if (delimiters == null) {
            return String.valueOf(c);
        }
        // The decimal point is not in this set, so it is never escaped. With the defaults, "A+B?"
        // becomes "A?+B??", since the element separator and the release character each get a
        // leading '?'.
        final boolean isSpecialChar = delimiters.getSegmentTerminator() == c
                || delimiters.getElementSeparator() == c || delimiters.getComponentSeparator() == c
                || delimiters.getReleaseChar() == c || delimiters.getRepetitionSeparator() == c;
        if (isSpecialChar) {
            return new StringBuilder(String.valueOf(delimiters.getReleaseChar())).append(String.valueOf(c)).toString();
        } else {
            return String.valueOf(c);
        }

    }

    @Override
    protected boolean areCompositesValueCreated() {
        return false;
    }

    @Override
    public EdifactMutableDelimiters getMutableDelimiters() {
        // The cast relies on the base class returning the delimiters given to the constructor,
        // which are typed EdifactMutableDelimiters.
        return (EdifactMutableDelimiters) super.getMutableDelimiters();
    }

}
