package org.talend.transform.runtime.api;

import java.util.List;

import org.talend.transform.runtime.common.StatusItem;

/**
 * A section with its position information and status items.
 */
public interface Section
{
    /**
     * Gets the section identifier.
     *
     * @return  Identifier.
     */
    public String getIdentifier();

    /**
     * Gets the section position.
     *
     * @return Position.
     */
    public int getPosition();

    /**
     * Gets the section column number.
     *
     * @return Column number.
     */
    public int getColumnNumber();

    /**
     * Gets the section line number.
     *
     * @return Line number.
     */
    public int getLineNumber();

    /**
     * Gets the enclosing section.
     *
     * @return Enclosing section.
     */
    public Section getEnclosingSection();

    /**
     * Gets the status items from the section.
     *
     * @return Status items.
     */
    public List<StatusItem> getStatusItems();
}
