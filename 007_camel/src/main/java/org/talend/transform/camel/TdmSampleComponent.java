/*
 * Creates a TdmSampleEndpoint whose map path is the URI path, then binds URI parameters such as
 * numberTimes to its setters; the endpoint only consumes, feeding a sample file into the route.
 */
package org.talend.transform.camel;

import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.impl.DefaultComponent;

/**
 * Represents the component that manages {@link TdmSampleEndpoint}.
 */
public class TdmSampleComponent extends DefaultComponent {

    /**
     *
     * @see org.apache.camel.impl.DefaultComponent#createEndpoint(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    protected Endpoint createEndpoint(String uri, String path, Map<String, Object> parameters)
            throws Exception {
        Endpoint endpoint = new TdmSampleEndpoint(uri, path, this);
        setProperties(endpoint, parameters);
        return endpoint;
    }
}
