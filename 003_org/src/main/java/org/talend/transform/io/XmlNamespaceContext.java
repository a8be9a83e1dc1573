package org.talend.transform.io;

import java.util.Map;
import java.util.Stack;

import org.talend.transform.io.utils.XmlNamespaceUtils;

/**
 * The XML namespaces declared by the schemas being written, one scope per schema: a URI gets the
 * prefix of the innermost scope that declares it.
 */
public class XmlNamespaceContext {

    private final Stack<Map<String, String>> _scopes = new Stack<>();

    /**
     * Opens the scope of a schema.
     *
     * @param namespaces the "prefix:uri prefix:uri" declarations of the schema, or null
     */
    public void start(String namespaces) {
        _scopes.push(XmlNamespaceUtils.getXmlNamespaces(namespaces));
    }

    /**
     * Closes the innermost scope.
     */
    public void end() {
        _scopes.pop();
    }

    /**
     * @return the prefix declared for the URI, or null when no open scope declares it
     */
    public String getPrefix(String uri) {
        for (int i = _scopes.size() - 1; i >= 0; i--) {
            for (Map.Entry<String, String> ns : _scopes.get(i).entrySet()) {
                if (ns.getValue().equals(uri)) {
                    return ns.getKey();
                }
            }
        }
        return null;
    }
}
