package org.talend.transform.io.json;

import org.xml.sax.ContentHandler;

/**
 * A content handler that the JSON reader tells which alternative of a choice the next map entry
 * holds, since the entry's elements do not name it.
 */
public interface JsonContentHandler extends ContentHandler {

    void startMapEntryOfChoice(String alternativeName);
}
