/*
 * A Section that also exposes a sender and a receiver with their qualifiers, a control number,
 * extra identifiers and child sections.
 */
package org.talend.transform.runtime.api;

import java.util.List;

public interface MajorSection
    extends Section
{
    List<String> getAdditionalIdentifiers();

    String getSenderQualifier();

    String getSender();

    String getReceiverQualifier();

    String getReceiver();

    String getControlNumber();

    List<Section> getSections();
}
