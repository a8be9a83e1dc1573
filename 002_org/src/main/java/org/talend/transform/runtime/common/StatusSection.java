package org.talend.transform.runtime.common;

import java.util.List;

import javax.xml.stream.XMLStreamWriter;

/**
 * A section of a document read (an envelope or a segment) with the status items raised in it.
 */
public interface StatusSection {

    String getIdentifier();

    int getLineNumber();

    int getColumnNumber();

    String getPublicId();

    String getSystemId();

    /**
     * @return the section that holds this one, null for the outermost
     */
    StatusMajorSection getEnclosingSection();

    /**
     * @return the position among the sections of the enclosing section, from 1
     */
    int getPosition();

    /**
     * @return the status items of the section, null when there is none
     */
    List<StatusItem> getStatusItems();

    SeverityLevel getSeverityLevel();

    /**
     * Writes the section as XML elements; each element written gets the next id.
     *
     * @return the last id used
     */
    int exportAsXml(XMLStreamWriter xmlWriter, int xmlId);
}
