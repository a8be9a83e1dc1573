package org.talend.transform.io;

import org.xml.sax.ContentHandler;

/**
 * A content handler that tells the settings of the representation it writes now.
 */
public interface RepProviderContentHandler extends ContentHandler {

    RepConfiguration getCurrentRepConfiguration();
}
