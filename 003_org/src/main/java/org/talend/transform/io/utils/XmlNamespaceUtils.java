package org.talend.transform.io.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the XML namespaces a schema declares in its "talend.xml.namespaces" property.
 */
public class XmlNamespaceUtils {

    private XmlNamespaceUtils() {
    }

    /**
     * @param namespaces "prefix:uri" declarations separated by spaces, e.g. "p:urn:a q:urn:b"; the
     *            URI is what follows the first colon
     * @return the URIs by prefix, in declaration order; empty for null
     */
    public static Map<String, String> getXmlNamespaces(String namespaces) {
        Map<String, String> res = new LinkedHashMap<>();
        if (namespaces == null) {
            return res;
        }
        for (String ns : namespaces.split(" ")) {
            int l = ns.indexOf(':');
            if (l > 0) {
                res.put(ns.substring(0, l), ns.substring(l + 1));
            }
        }
        return res;
    }
}
