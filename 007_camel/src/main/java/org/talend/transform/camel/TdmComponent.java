/*
 * Builds the endpoint for a Camel URI: the URI path becomes the map path of a new TdmEndpoint, and
 * the URI query parameters are then bound to its setters.
 */
package org.talend.transform.camel;

import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.impl.DefaultComponent;

/**
 * Represents the component that manages {@link TdmEndpoint}.
 */
public class TdmComponent extends DefaultComponent {

    /**
     *
     * @see org.apache.camel.impl.DefaultComponent#createEndpoint(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    protected Endpoint createEndpoint(String uri, String path, Map<String, Object> parameters)
            throws Exception {
        Endpoint e = new TdmEndpoint(uri, path, this);
        // Binding happens after construction, so setters that forward to the processor find it
        // already created.
        setProperties(e, parameters);
        return e;
    }
}
