package org.talend.transform.runtime.common;

import java.io.Writer;

/**
 * A reader that splits its document into sections and attaches the status items to them.
 */
public interface StatusSectionProvider {

    /**
     * Attaches the item to the section where it was raised.
     *
     * @return the type and position of the element of the item, null when unknown
     */
    TypePosition addItemToSection(StatusItem statusItem);

    /**
     * @return the outermost section, null when none was read
     */
    StatusSection getMainSection();

    /**
     * Writes the sections as XML, their ids counted from xmlIdStart.
     */
    void exportAsXml(Writer writer, int xmlIdStart);

    /**
     * The kind (a number) and the position of an element in its segment or composite.
     */
    interface TypePosition {

        int getType();

        String getPosition();

        /**
         * @return the segment or composite of the element, null when none
         */
        TypePosition getParentTypePosition();
    }
}
