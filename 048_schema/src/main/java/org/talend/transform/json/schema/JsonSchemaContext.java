package org.talend.transform.json.schema;

import java.net.URI;
import java.util.Stack;

/**
 * Build and keep the base context used when resolving embedded schemas URI.
 * 
 * <p>
 * Builds retrieval and id URIs context used during JSON schema loading.
 * <br>
 * Contains {@link #toBaseURI(String)} algorithm that computes the base URI of an embedded JSON schema in a composite schema file.
 * 
 */
public class JsonSchemaContext extends JsonSchemaBase {
	private final URI _retrievalURI;
    /**
     * The newest entry is on top; entries may be relative, such as fragment-only ids.
     */
    private Stack<URI> _contextURIs = new Stack<URI>();

    /**
     * Creates a JSON schema context for retrieval URI.
     *
     * @param retrievalURI the retrieval URI
     */
    public JsonSchemaContext(URI retrievalURI) {
        _retrievalURI = retrievalURI;
    }

    /**
     * Pushes the specified URI to the context stack.
     *
     * @param uri the URI to push
     * @return the pushed URI
     */
    public URI push(URI uri) {
        // Each push must be matched by a pop once the nested schema is finished, or later lookups
        // use a stale base.
        return _contextURIs.push(uri);
    }

    /**
     * Pops a URI from the context stack.
     */
    public void pop() {
        _contextURIs.pop();
    }

    /**
     * Returns the base (i.e. either resolved or retrieval) JSON schema URI.
     *
     * @return the base (i.e. either resolved or retrieval) JSON schema URI
     */
    public URI getContextURI() {
        for (int i = _contextURIs.size(); i > 0; i--) {
            URI contextURI = _contextURIs.get(i - 1);
            if (contextURI.isAbsolute()) {
                return contextURI;
            }
        }
        // This is reached when no stacked URI is absolute or the stack is empty.
        return _retrievalURI;
    }

    /**
     * Resolves the base URI for resource addressed by URI nested within the context base URI.
     *
     * @param string the relative or absolute path of the nested resource
     * @return the base URI for resource addressed by URI nested within the base URI of the context
     */
    public URI toBaseURI(String string) {
        URI uri = null;
        // Without an id, the top level takes the retrieval URI; nested schemas get an empty URI,
        // meaning they keep the enclosing base.
        if (string == null) {
            if (_contextURIs.isEmpty()) {
                return _retrievalURI;
            }
            return URI.create("");
        }
        // Bad syntax throws IllegalArgumentException here; it is not wrapped.
        uri = URI.create(string);
        URI contextURI = getContextURI();
        if (uri.isAbsolute()) {
            return uri;
        }
        if (uri.getPath().isEmpty()) {
            return newURI(contextURI.getScheme(), contextURI.getSchemeSpecificPart(), uri.getFragment());
        }
        return contextURI.resolve(uri);
    }

    /**
     * Returns the root resource URI.
     *
     * @return the root resource URI
     */
    public URI getRetrievalURI() {
        return _retrievalURI;
    }

    /**
     * Tells whether the reference URI belongs to the current context.
     * Relative references are always in context; absolute ones must share the scheme
     * of a stacked context URI whose scheme-specific part starts with theirs.
     *
     * @param refURI the reference URI
     * @return true if the reference URI is in context
     */
    public boolean isInContext(URI refURI) {
        if (refURI.isAbsolute()) {
            for (int i = _contextURIs.size(); i > 0; i--) {
                URI contextURI = _contextURIs.get(i - 1);
                if (refURI.getScheme().equals(contextURI.getScheme())
                        && contextURI.getSchemeSpecificPart().startsWith(refURI.getSchemeSpecificPart())) {
                    return true;
                }
            }
            // With an empty stack, absolute references are never in context.
            return false;
        }
        return true;

    }
}
