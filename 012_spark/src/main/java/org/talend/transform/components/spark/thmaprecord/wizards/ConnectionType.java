/*
 * Lists the incoming and outgoing connection directions, each shown by its localized label.
 */
package org.talend.transform.components.spark.thmaprecord.wizards;

import org.talend.transform.components.spark.Messages;

/**
 * Holder for In or Out list connection properties
 */
public enum ConnectionType {
    IN(Messages.ConnectionType_incomingDisplayStr),
    OUT(Messages.ConnectionType_outgoingDisplayStr);

    String displayStr;

    /**
     * Gives the localized label, so NLS.bind prints it instead of IN or OUT.
     */
    @Override
    public String toString() {
        return displayStr;
    }

    ConnectionType(String pDisplayStr) {
        this.displayStr = pDisplayStr;
    }
}
