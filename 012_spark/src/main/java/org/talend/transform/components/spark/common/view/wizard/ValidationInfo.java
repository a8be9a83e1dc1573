package org.talend.transform.components.spark.common.view.wizard;

import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * The outcome of checking a page's configuration: the message the page shows and whether the page
 * may be left.
 */
public class ValidationInfo {

    /**
     * OK: the configuration is complete. TO_BE_DEFINED: something is still to be chosen, which is
     * not an error. ERROR: the configuration cannot be used.
     */
    public enum Status {
        OK, ERROR, TO_BE_DEFINED
    }

    private final String message;

    private final Status status;

    public ValidationInfo(String message, Status status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The kind of message for the page's message line.
     */
    public int getMessageType() {
        switch (status) {
        case ERROR:
            return IMessageProvider.ERROR;
        case TO_BE_DEFINED:
            return IMessageProvider.INFORMATION;
        default:
            return IMessageProvider.NONE;
        }
    }

    public boolean isValid() {
        return status == Status.OK;
    }
}
