/*
 * SAX Locator extended with a settable 64-bit offset, line and column, plus a "(line:column)" text
 * form.
 */
package org.talend.transform.io.edi.parser;

import org.xml.sax.Locator;

public interface EdiLocator
    extends Locator
{
    long getOffset();

    long getLongLine();

    long getLongColumn();

    void setOffset(long offset);

    void setLongLine(long line);

    void setLongColumn(long column);

    String asString();

    void setSystemId(String systemId);

    void setPublicId(String publicId);
}
