/*
 * Reports a failure while SAX events are turned into Avro data. Most constructors build the
 * message from the event, the element's local name, an optional message and the writer's own text
 * form. The two status constructors build it from a message and the writer's status report.
 */
package org.talend.transform.io;

/**
 * @see SaxWriterState
 */
public class SaxWriterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SaxWriterException(String event, String localName, SaxWriterContext writer) {
        super(formatString(event, localName, null, writer));
    }

    public SaxWriterException(String event, String localName, SaxWriterContext writer, Throwable e) {
        super(formatString(event, localName, null, writer), e);
    }

    public SaxWriterException(String event, SaxWriterContext writer) {
        super(formatString(event, null, null, writer));
    }

    public SaxWriterException(String event, SaxWriterContext writer, Throwable e) {
        super(formatString(event, null, null, writer), e);
    }

    /**
     * A failure of the writer itself, with the message of its cause.
     */
    public SaxWriterException(SaxWriterContext writer, Throwable e) {
        // String.valueOf turns a null cause message into the text null; the cause itself must be
        // non-null.
        super(formatString(String.valueOf(e.getMessage()), null, null, writer), e);
    }

    public SaxWriterException(String event, String localName, String message, SaxWriterContext writer) {
        super(formatString(event, localName, message, writer));
    }

    public SaxWriterException(String event, String localName, String message, SaxWriterContext writer, Throwable e) {
        super(formatString(event, localName, message, writer), e);
    }

    public SaxWriterException(String message, SaxWriterContextStatus writer) {
        super(formatStatus(message, writer));
    }

    public SaxWriterException(String message, SaxWriterContextStatus writer, Throwable e) {
        super(formatStatus(message, writer), e);
    }

    /**
     * Puts the status text after a comma, so message X gives "X, " followed by reportStatus().
     */
    private static String formatStatus(String message, SaxWriterContextStatus writer) {
        return message + ", " + writer.reportStatus();
    }

    /**
     * With no message, event startElement and localName foo, the result is "event: startElement,
     * localName: foo, " followed by the writer's toString. A null localName leaves out that part.
     */
    private static String formatString(String event, String localName, String message, SaxWriterContext writer) {
        StringBuilder sb = new StringBuilder();
        if (message != null) {
            sb.append(message);
            sb.append(", ");
        }
        sb.append("event");
        sb.append(": ");
        sb.append(event);
        if (localName != null) {
            sb.append(", ");
            sb.append("localName");
            sb.append(": ");
            sb.append(localName);
        }
        sb.append(", ");
        sb.append(writer.toString());
        return sb.toString();
    }

}
