package org.talend.transform.parser.wsdl;

import org.apache.ws.commons.schema.resolver.DefaultURIResolver;
import org.xml.sax.InputSource;

/**
 * Schemas embedded in a WSDL are read with an artificial systemId; locations referenced
 * from them are resolved against the collection base URI instead.
 */
public class WsdlURIResolver extends DefaultURIResolver {

    @Override
    public InputSource resolveEntity(String namespace, String schemaLocation, String baseUri) {
        // Without a base URI the default resolution applies unchanged.
        if (baseUri == null)
            return super.resolveEntity(namespace, schemaLocation, baseUri);
        // Artificial systemIds are not real locations, so the collection base URI is used instead.
        if (baseUri.startsWith(WsdlParser.SYSTEM_ID_PREFIX)) {
            return super.resolveEntity(namespace, schemaLocation, getCollectionBaseURI());
        } else
            return super.resolveEntity(namespace, schemaLocation, baseUri);
    }
}
