/*
 * Reads schema text for a URI over HTTP or from a file.
 */
package org.talend.transform.json.schema;

import java.io.IOException;
import java.net.URI;

public interface JsonSchemaContentProvider {

    String getHttpContent(URI uri) throws IOException;

    String getFileContent(URI uri) throws IOException;
}
